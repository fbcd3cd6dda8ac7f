package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;

/**
 * A paid stamp found again by a restore: it keeps the token the server gave with it, and the order
 * completes as a payment (the order already counts as completed when it starts here).
 */
class OrderRefreshTokenState extends OrderState {

    @Override
    void process(Order order) {
        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Restored stamp. stampId:" + order.getTransaction().getStampId());
        // Skips the issue, vendor and consume steps, because the stamp was already paid and its
        // token restored.
        order.setOrderState(new OrderCompletePaymentState());
    }
}
