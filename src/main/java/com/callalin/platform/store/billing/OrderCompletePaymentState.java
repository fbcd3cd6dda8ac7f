package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;

/**
 * The payment is done: the stamp is paid and the vendor's purchase consumed. The game now
 * delivers the item with the stamp token.
 */
class OrderCompletePaymentState extends OrderState {

    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();
        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Payment completed. stampId:" + transaction.getStampId());

        // No next step is set, so the order stops here with the transaction in PaymentCompleted.
        transaction.setState(Transaction.State.PaymentCompleted);
    }
}
