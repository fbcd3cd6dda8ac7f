package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;

/**
 * After the consume: nothing is left at the vendor, so the payment completes.
 */
class OrderVendorPostConsumeState extends OrderState {

    @Override
    void process(Order order) {
        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Vendor consumed.");
        // Only logs; the transaction state is set by the next step.
        order.setOrderState(new OrderCompletePaymentState());
    }
}
