/*
 * Creates a subscription on the server before the vendor purchase runs, as one state of an order's
 * state machine. process fails the order at once if the store is not initialized. Otherwise it
 * posts an issue request built from the transaction and returns, and the result arrives later in
 * the listener. On success the transaction takes the server's subscription id as its stamp id and
 * the returned payload, becomes Issued, and the order moves to the vendor purchase state. Every
 * failure records an error and moves the order to the fail state.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.request.NXToySubscriptionIssueRequest;
import com.callalin.platform.store.billing.result.NXToySubscriptionIssueResult;
import com.callalin.platform.store.internal.Utility;

public class OrderSubscriptionIssueState extends OrderState {

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to subscription issue request");

        // Checked before the request is built because the request needs the store's client id; an
        // uninitialized store fails the order without any network call.
        if (!NexonStore.isInitialized()) {
            transaction.setError(Error.createError(Constants.ErrorCode.BillingIabNotInitializedError));
            order.setOrderState(new OrderFailState());
            return;
        }

        NXToySubscriptionIssueRequest request = new NXToySubscriptionIssueRequest(
                transaction.getUserId(),
                transaction.getProductId(),
                NexonStore.getClientId(),
                transaction.getMeta(),
                transaction.getServicePayload(),
                transaction.getStampParameters()
        );

        NXToyRequestPostman postman = NXToyRequestPostman.getInstance();
        postman.postRequest(request, new NXToyRequestListener() {

            @Override
            public void onComplete(NXToyResult result) {

                // Any non-success code is mapped to a store error code, keeping the server's text
                // and detail, and ends this order.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    transaction.setError(Error.createError(Utility.wrappingToyErrorToStoreErrorCode(result.errorCode), result.errorText, result.errorDetail));
                    order.setOrderState(new OrderFailState());
                    return;
                }

                NXToySubscriptionIssueResult issueResult = (NXToySubscriptionIssueResult) result;

                String subscriptionId = issueResult.subscription_id;
                String encUserId = issueResult.enc_user_id;
                String developerPayload = issueResult.payload;

                // Later steps rely on both values: the subscription id becomes the stamp id and
                // the payload replaces the transaction payload. So either being null or empty is
                // treated as an invalid server response.
                if (Utility.isNullOrEmpty(subscriptionId) || Utility.isNullOrEmpty(developerPayload)) {
                    ToyLog.e("subscriptionId or developerPayload shouldn't be null subscriptionId:" + subscriptionId + ", developerPayload:" + developerPayload);
                    transaction.setError(Constants.ErrorCode.ServerResponseInvalidError);
                    order.setOrderState(new OrderFailState());
                    return;
                }

                ToyLog.d("transaction.servicePayload:" + transaction.getServicePayload() + " , issueResult.payload:" + developerPayload);

                transaction.setPayload(developerPayload);
                transaction.setStampId(subscriptionId);
                // All four fields are set before the order moves on, so the vendor purchase state
                // sees the issued identifiers.
                transaction.setState(Transaction.State.Issued);
                transaction.setEncryptedUserId(encUserId);

                order.setOrderState(new OrderVendorPurchaseState());
            }
        });
    }
}
