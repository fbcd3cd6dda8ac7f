/*
 * Creates a purchase stamp on the server before the vendor purchase. It checks that the store is
 * initialized, then posts the transaction's user, product, meta, service payload and stamp
 * parameters with the issue type. The reply's stamp id and a developer payload are then stored on
 * the transaction. The payload shape depends on the vendor's store type. The transaction is marked
 * Issued, and the order moves on to OrderVendorPurchaseState. Any failure sends the order to
 * OrderFailState with an error set.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.request.NXToyIssueRequest;
import com.callalin.platform.store.billing.result.NXToyIssueResult;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.internal.Utility;

import org.json.JSONObject;

/**
 * Order state when issue on stamp pattern
 */

class OrderIssueState extends OrderState {
    /**
     * Sent as the issue type; this class sends normal, and subclasses can override getIssueType.
     */
    public static final String ISSUE_TYPE_NORMAL    = "normal";
    public static final String ISSUE_TYPE_PROMOTION = "promotion";

    /**
     * Overridable hooks for the step after a successful issue and for the state it records.
     */
    protected OrderState getNextOrderState() {
        return new OrderVendorPurchaseState();
    }

    protected Transaction.State getCompletionState() {
        return Transaction.State.Issued;
    }

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();
        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to issue request");

        // Checked before building the request, since the request needs the store's client id.
        if (!NexonStore.isInitialized()) {
            transaction.setError(Error.createError(Constants.ErrorCode.BillingIabNotInitializedError));
            order.setOrderState(new OrderFailState());
            return;
        }

        /////////////////////////
        // stamp create
        NXToyIssueRequest request = new NXToyIssueRequest(transaction.getUserId(), transaction.getProductId(),
                NexonStore.getClientId(),
                transaction.getMeta(), transaction.getServicePayload(), transaction.getStampParameters(), getIssueType());

        // The listener runs later, so the transaction and the order are reached through final
        // captures.
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {

            @Override
            public void onComplete(NXToyResult nxToyResult) {

                if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    transaction.setError(Error.createError(Utility.wrappingToyErrorToStoreErrorCode(nxToyResult.errorCode), nxToyResult.errorText,
                            nxToyResult.errorDetail));
                    order.setOrderState(new OrderFailState());
                    return;
                }

                // Shadows the outer variable but reads the same field, so it is the same object.
                Transaction transaction = order.getTransaction();
                NXToyIssueResult nxToyIssueResult = (NXToyIssueResult) nxToyResult;

                String stampId = nxToyIssueResult.stamp_id;
                String payload;

                String storeType = VendorHolder.getInstance().getVendorInterface().getStoreType();
                String encUserId = nxToyIssueResult.enc_user_id;
                ToyLog.d("storeType:" + storeType);

                // "gps" and "sgs" use the server payload as is, and "one" gets a rebuilt payload.
                // Any other store type gets null, which fails the check below.
                if("gps".equals(storeType) || "sgs".equals(storeType)) {
                    payload = nxToyIssueResult.payload;
                } else if("one".equals(storeType)) {
                    payload = getReprocessedPayloadForOneStore(nxToyIssueResult.payload);
                } else {
                    payload = null;
                }

                // A missing stamp id or payload fails with ServerResponseInvalidError before any
                // transaction field is changed.
                if (Utility.isNullOrEmpty(stampId) || Utility.isNullOrEmpty(payload)) {
                    ToyLog.e("stampId or developerPayload shouldn't be null  stampId:" + stampId + ", developerPayload:" + payload);
                    transaction.setError(Constants.ErrorCode.ServerResponseInvalidError);
                    order.setOrderState(new OrderFailState());
                    return;
                }

                ToyLog.d("transaction.servicePayload:" + transaction.getServicePayload() + " ,  issueResult.payload:" + payload);

                // Stamp id, payload and encrypted user id must be stored before the next step,
                // which reads them for the vendor purchase.
                transaction.setPayload(payload);
                transaction.setStampId(stampId);
                transaction.setState(getCompletionState());
                transaction.setEncryptedUserId(encUserId);
                order.setOrderState(getNextOrderState());
            }
        });
    }

    /**
     * Base64-decodes the payload as JSON and returns "stamp_id,user_id". For example, a decoded
     * {"stamp_id":"s1","user_id":"u9"} gives "s1,u9".
     */
    private String getReprocessedPayloadForOneStore(String payload) {
        if(payload == null) {
            return null;
        }

        try {
            String decodedString = Utility.base64DecodeStr(payload);
            JSONObject jsonObj = new JSONObject(decodedString);

            // A missing key makes getString throw; the catch then returns null, and process fails
            // on it.
            return jsonObj.getString("stamp_id") + "," + jsonObj.getString("user_id");
        } catch (Exception e) {
            ToyLog.e("In getReprocessedPayloadForOneStore, exception:"+e.toString());
            return null;
        }
    }

    protected String getIssueType() {
        return ISSUE_TYPE_NORMAL;
    }
}
