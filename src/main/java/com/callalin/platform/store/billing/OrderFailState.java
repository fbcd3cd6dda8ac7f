package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;

/**
 * The order failed; its error is already set on the transaction.
 */
class OrderFailState extends OrderState {

    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();
        ToyLog.e("[Billing#" + order.getLoggerSerialNumber() + "] Order failed. error:" + transaction.getError());

        // The state is set to Failed before completing, so the completed order reports the
        // failure; the error itself is left as it is.
        transaction.setState(Transaction.State.Failed);
        order.setOrderState(new OrderCompleteState());
    }
}
