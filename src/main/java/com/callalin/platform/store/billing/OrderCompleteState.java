package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;

/**
 * The last step of every order that does not end in a payment: nothing is left to do.
 */
class OrderCompleteState extends OrderState {

    @Override
    void process(Order order) {
        // Changes nothing and sets no next step; the state left by the earlier step stands.
        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Order completed. state:" + order.getTransaction().getState());
    }
}
