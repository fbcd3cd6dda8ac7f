/*
 * Cancels a stamp on the server for the order's transaction. A missing stamp id, or a server
 * error, moves the order to OrderFailState. Success marks the transaction Canceled and completes
 * the order.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.request.NXToyCancelRequest;
import com.callalin.platform.store.internal.Utility;

/**
 * Order state when cancel on stamp pattern
 */

class OrderCancelState extends OrderState {

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();
        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "]");

        String stampId = transaction.getStampId();

        // With no stamp id there is nothing to cancel, so no request is sent.
        if (Utility.isNullOrEmpty(stampId)) {
            final Constants.ErrorCode details = Constants.ErrorCode.ParameterInvalidError;

            // Uses the code's message both as the text and as the detail.
            transaction.setError(Error.createError(details.getValue(),
                    details.getMessage(),
                    details.getMessage()));
            order.setOrderState(new OrderFailState());
            return;
        }

        // The reason code and text are fixed; every cancel from this state is reported as a user
        // cancel.
        NXToyCancelRequest nxToyCancelRequest = new NXToyCancelRequest(stampId, "user_cancel", "canceled by user");

        NXToyRequestPostman.getInstance().postRequest(nxToyCancelRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // Server codes are mapped to store codes, and the server's text and detail are
                    // kept.
                    transaction.setError(Error.createError(Utility.wrappingToyErrorToStoreErrorCode(nxToyResult.errorCode), nxToyResult.errorText,
                            nxToyResult.errorDetail));
                    order.setOrderState(new OrderFailState());
                } else {
                    transaction.setState(Transaction.State.Canceled);
                    order.setOrderState(new OrderCompleteState());
                }
            }
        });
    }
}
