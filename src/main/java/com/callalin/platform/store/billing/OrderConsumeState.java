/*
 * Moves the order on without any server request: it marks the transaction Consumed and hands it to
 * OrderVendorPostConsumeState.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;

/**
 * Order state when consume on stamp pattern
 */

class OrderConsumeState extends OrderState {
    public static final String CONSUME_TYPE_NORMAL = "normal";
    public static final String CONSUME_TYPE_RESTORE = "restore";

    /**
     * Subclasses can override these hooks to pick the next step, the completion state and the
     * consume type.
     */
    protected OrderState getNextOrderState() {
        return new OrderVendorPostConsumeState();
    }

    protected Transaction.State getCompletionState() {
        return Transaction.State.Consumed;
    }

    @Override
    void process(final Order order) {
    	
        final Transaction transaction = order.getTransaction();

        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to server consume. Moving next step without making request.");

        transaction.setState(getCompletionState());
        order.setOrderState(getNextOrderState());
    }

    protected String getConsumeType() {
        return CONSUME_TYPE_NORMAL;
    }

}
