/*
 * Links a completed vendor purchase to its server-side subscription, as one order state. It needs
 * the stamp id and purchase data already on the transaction and sends both to the server
 * asynchronously. On success it stores the server's user id and subscription id, marks the
 * transaction Purchased and moves the order to the vendor pre-consume state. Missing input or a
 * server error sends the order to the fail state.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.request.NXToySubscriptionLinkRequest;
import com.callalin.platform.store.billing.result.NXToySubscriptionLinkResult;
import com.callalin.platform.store.internal.Utility;

public class OrderSubscriptionLinkState extends OrderState {

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to server link");

        String subscriptionId = transaction.getStampId();
        String purchaseData = transaction.getPurchaseData();

        // Checked before the request, so an order lacking either value fails locally with
        // ParameterInvalidError and never reaches the server. The error's message serves as both
        // its text and its detail.
        if (Utility.isNullOrEmpty(subscriptionId) || Utility.isNullOrEmpty(purchaseData)) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.ParameterInvalidError;
            transaction.setError(Error.createError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage()));
            order.setOrderState(new OrderFailState());
            ToyLog.d("Parameter is invalid. subscriptionId:" + subscriptionId + "   purchaseData:" + purchaseData);
            return;
        }

        NXToySubscriptionLinkRequest request = new NXToySubscriptionLinkRequest(
            subscriptionId,
            purchaseData
        );

        NXToyRequestPostman postman = NXToyRequestPostman.getInstance();
        postman.postRequest(request, new NXToyRequestListener() {

            @Override
            public void onComplete(NXToyResult result) {

                // Server errors are translated into store error codes, keeping the returned text
                // and detail.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    transaction.setError(Error.createError(Utility.wrappingToyErrorToStoreErrorCode(result.errorCode), result.errorText, result.errorDetail));
                    order.setOrderState(new OrderFailState());
                    return;
                }

                NXToySubscriptionLinkResult subscriptionLinkResult = (NXToySubscriptionLinkResult) result;

                // The server's values replace the user id and stamp id the transaction already
                // held, so later states work with the linked identifiers.
                transaction.setUserId(subscriptionLinkResult.user_id);
                transaction.setStampId(subscriptionLinkResult.subscription_id);
                transaction.setState(Transaction.State.Purchased);
                order.setOrderState(new OrderVendorPreConsumeState());
            }
        });
    }
}
