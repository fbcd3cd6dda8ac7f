/*
 * Drives one billing transaction through a chain of OrderState steps. process picks the first step
 * from the transaction's current state, and each step hands control to the next through
 * setOrderState, often from an asynchronous callback. Every transition passes a BreakPoint check,
 * and an error there cancels the order. Processor.willProcess is called before each step runs. The
 * caller's ProcessCallback fires once, as soon as the transaction reaches a completed state.
 */
package com.callalin.platform.store.billing;

import android.app.Activity;

import com.callalin.core.toylog.ToyLog;

/**
 * Order class manage state and transit state of each steps of billing order
 */

class Order {

    private static final String TAG = Order.class.getName();

    /**
     * Shared by all orders: the first Order gets 1111, the next 1112, and so on. It is used only
     * to tag log lines.
     */
    private static Integer g_serialNumberCounter = 1111;

    private Transaction transaction;
    private Integer loggerSerialNumber;
    private ProcessCallback processCallback;
    private Activity activity;

    Order(Transaction transaction) {
        this.transaction = transaction;
        this.loggerSerialNumber = generateSerialNumber();
    }

    interface ProcessCallback {
        void onCompleted(Transaction transaction);
    }

    /**
     * Stores the callback before the first transition, because completion may be reported during
     * any later setOrderState.
     */
    void process(ProcessCallback processCallback) {
        ToyLog.d("==================================");

        this.processCallback = processCallback;

        switch (this.transaction.getState()) {
            case Initialized:
                setOrderState(new OrderVendorCheckState());
                break;
            case PromotionInitialized:
                setOrderState(new OrderPromotionVendorCheckState());
                break;
            case VendorPurchased:
                setOrderState(new OrderPurchaseState());
                break;
            case PaymentCompleted:
                setOrderState(new OrderRefreshTokenState());
                break;
            case Verified:
                setOrderState(new OrderFinishState());
                break;
            // Any other starting state, such as Finished or Canceled, fails at once with
            // BillingInvalidTransactionStateError.
            default:
                ToyLog.e("In process, transaction state not matched. state:" + this.transaction.getState());
                this.transaction.setError(Error.createError(Constants.ErrorCode.BillingInvalidTransactionStateError));
                setOrderState(new OrderFailState());
        }
    }

    void setOrderState(final OrderState orderState) {

        // Each state passes through here; the BreakPoint gets the state's class name and whether
        // it is a completion step.
        BreakPoint.checkContinue(orderState.getClass().getSimpleName(), isCompletedOrderState(orderState), new BreakPoint.ActionCallback() {

            @Override
            public void onContinued(Error error) {
                OrderState _orderState = orderState;

                // An error from the breakpoint replaces the requested step: the transaction is
                // marked Canceled and routed to OrderCompleteState.
                if (error != null) {
                    transaction.setError(error);
                    transaction.setState(Transaction.State.Canceled);
                    _orderState = new OrderCompleteState();
                }

                processOrderState(_orderState);

                // Clearing the callback after it fires keeps later steps from reporting the same
                // transaction again.
                if (isCompletedTransactionState(transaction) && processCallback != null) {
                    processCallback.onCompleted(transaction);
                    processCallback = null;
                }
            }
        });
    }

    void processOrderState(OrderState orderState) {
		
        // Runs before each step, even when the step is null.
        Processor.willProcess(this.transaction);

        if (orderState != null) {
            ToyLog.d("--------------------------------");
            ToyLog.d("[Billing#" + getLoggerSerialNumber() + "] " + orderState.getClass().getSimpleName() + " will process.");
            ToyLog.d("[" + this.transaction + "]");
            orderState.process(this);
        }
    }

    /**
     * PaymentCompleted counts as complete, so a payment caller is notified before the
     * Verified/finish path runs.
     */
    boolean isCompletedTransactionState(Transaction transaction) {
        boolean isComplete = false;
        switch (transaction.getState()) {
            case PaymentCompleted:
            case Finished:
            case Canceled:
            case Failed:
                isComplete = true;
                break;
        }

        return isComplete;
    }

    boolean isCompletedOrderState(OrderState orderState) {
        if (orderState instanceof OrderCompletePaymentState) {
            return true;
        }

        if (orderState instanceof OrderCompleteState) {
            return true;
        }

        return false;
    }

    Transaction getTransaction() {
        return transaction;
    }

    Integer getLoggerSerialNumber() {
        return loggerSerialNumber;
    }

    private Integer generateSerialNumber() {
        return g_serialNumberCounter++;
    }

    Activity getActivity() {
        return activity;
    }

    void setActivity(Activity activity) {
        this.activity = activity;
    }
}
