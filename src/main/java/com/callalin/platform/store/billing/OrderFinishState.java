package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.request.NXToyFinishRequest;
import com.callalin.platform.store.billing.result.NXToyPurchaseResult;
import com.callalin.platform.store.internal.Utility;

/**
 * Tells the store server the item of the stamp was delivered (a game without its own server does
 * this itself).
 */
class OrderFinishState extends OrderState {

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();
        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to server finish");

        // Finishing is keyed by the stamp token, not the stamp id.
        NXToyRequestPostman.getInstance().postRequest(new NXToyFinishRequest(transaction.getStampToken()), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // The toy error code is mapped to a store code; the server's text and detail
                    // become the message and description.
                    transaction.setError(Error.createError(Utility.wrappingToyErrorToStoreErrorCode(nxToyResult.errorCode), nxToyResult.errorText,
                            nxToyResult.errorDetail));
                    order.setOrderState(new OrderFailState());
                    return;
                }

                // Only a successful answer is read as a purchase result, which carries the stamp
                // id.
                transaction.setStampId(((NXToyPurchaseResult) nxToyResult).stamp_id);
                transaction.setState(Transaction.State.Finished);
                // Finished, not PaymentCompleted, is the state this order ends in.
                order.setOrderState(new OrderCompleteState());
            }
        });
    }
}
