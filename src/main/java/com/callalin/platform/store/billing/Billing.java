/*
 * Exposes the static billing entry points that apps call: product lookup, payment, restore,
 * purchasability check, finishing a purchase and a promo-purchase simulation. Product lookup and
 * the promo simulation talk straight to the vendor held by VendorHolder. Payments and finish wrap
 * a Transaction in an Order, whose state machine reports back through Order.ProcessCallback.
 * Restore delegates to Restore, and the purchasability check posts a server request through
 * NXToyRequestPostman. A loading bar is shown when a payment or restore starts and dismissed on
 * completion. A payment can leave the bar up, and finish then dismisses it. The host Activity must
 * forward its activity results through handleActivityResult so that vendor purchase screens can
 * complete.
 */
package com.callalin.platform.store.billing;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.request.NXToyCheckPurchasableItemRequest;
import com.callalin.platform.store.billing.result.NXToyCheckPurchasableItemResult;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.billing.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.internal.LoadingProgressBar;
import com.callalin.platform.store.internal.Utility;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Billing class provide API for payment
 */

@SuppressWarnings({"DeprecatedIsStillUsed", "deprecation"})
public class Billing {

    // Used as the log tag only for the promo "service unavailable" message; the other logs in this
    // class pass no tag.
    private static final String TAG = Billing.class.getName();

    public interface RequestProductsCallback {
        void onRequestProductsCompleted(List<Product> productList, Error error);
    }

    // Builds one Product per returned vendor detail, then adds a not-fetched stub for each
    // requested id the vendor left out, so callers can match results to their ids even on partial
    // success.
    public static void requestProducts(final List<String> productIds, final RequestProductsCallback callback) {
        VendorInterface vendorInterface = VendorHolder.getInstance().getVendorInterface();

        vendorInterface.requestProductDetails(productIds, new VendorInterface.IABProductDetailsCallback() {

            @Override
            public void onResult(List<ProductInterface> productDetails, Constants.ErrorCode errorCode) {

                List<Product> products = new ArrayList<>();
                Error error = null;
                // A vendor error yields an empty list plus the error; no stubs are built in that
                // case.
                if (errorCode != null) {
                    error = Error.createError(errorCode);
                } else {
                    // Example: request [A, B, C] and the vendor returns A and C; the list becomes
                    // A, C (fetched, in vendor order) and then stub B. remove drops one occurrence
                    // per returned detail, so an id requested twice but fetched once still gets
                    // one stub.
                    List<String> notFetchedProdIds = new LinkedList<>();
                    notFetchedProdIds.addAll(productIds);
                    for (ProductInterface productDetail : productDetails) {
                        products.add(new Product(productDetail));
                        notFetchedProdIds.remove(productDetail.getProductId());
                    }
                    //Even if fetching fail, make Product with 'ProductId' and 'NotFetched' status.
                    for (String productId : notFetchedProdIds) {
                        products.add(new Product(productId));
                    }
                }

                // The callback is optional; with null the lookup runs and the result is dropped.
                if (callback != null) {
                    callback.onRequestProductsCompleted(products, error);
                }
            }
        });
    }

    public interface RequestPaymentCallback {
        void onRequestPaymentCompleted(Transaction transaction);
    }

    @Deprecated
    public static void requestPayment(String productId, String userId, JSONObject meta, final Activity activity, final RequestPaymentCallback callback) {

        // Delegates with a null service payload.
        requestPayment(productId, userId, meta, null, activity, callback);
    }

    @Deprecated
    public static void requestPayment(String productId, String userId, JSONObject meta, JSONObject servicePayload , final Activity activity, final RequestPaymentCallback callback) {

        // Shown before the order starts and dismissed only in the completion callback below.
        LoadingProgressBar.show(activity);

        // The Initialized state makes Order.process start at the vendor check step.
        Transaction transaction = new Transaction(Transaction.State.Initialized)
                .setProductId(productId)
                .setUserId(userId)
                .setMeta(meta)
                .setServicePayload(servicePayload);

        Order order = new Order(transaction);
        order.setActivity(activity);
        order.process(new Order.ProcessCallback() {
            @Override
            public void onCompleted(Transaction transaction) {
                LoadingProgressBar.dismiss();
                if (callback != null) {
                    callback.onRequestPaymentCompleted(transaction);
                }
            }
        });
    }

    // Same flow as the deprecated overloads, but it also attaches stamp parameters built from the
    // item and character ids.
    public static void requestPayment(final PaymentInfo paymentInfo, final Activity activity, final RequestPaymentCallback callback) {

        LoadingProgressBar.show(activity);

        String itemId = paymentInfo.getItemId();
        String characterId = paymentInfo.getCharacterId();
        // Only non-empty ids are added, so with neither id the stamp is an empty object.
        JSONObject stamp = new JSONObject();

        // A JSONException is ignored; the stamp goes out with whatever keys were already added.
        try {
            if (Utility.isNotEmpty(itemId)) {
                stamp.put("item_id", itemId);
            }
            if (Utility.isNotEmpty(characterId)) {
                stamp.put("character_id", characterId);
            }
        } catch (JSONException e) {
        }

        Transaction transaction = new Transaction(Transaction.State.Initialized)
                .setProductId(paymentInfo.getProductId())
                .setUserId(paymentInfo.getUserId())
                .setMeta(paymentInfo.getMeta())
                .setServicePayload(paymentInfo.getServicePayload())
                .setStampParameters(stamp);

        Order order = new Order(transaction);
        order.setActivity(activity);
        order.process(new Order.ProcessCallback() {
            @Override
            public void onCompleted(Transaction transaction) {
                // Taken together, the bar is dismissed on any error, or on success when the
                // payment is not serverless. A successful serverless payment leaves the bar
                // showing, and finish dismisses it later.
                if (transaction.getError() != null) {
                    LoadingProgressBar.dismiss();
                }

                if(transaction.getError() == null && !paymentInfo.isServerless() ) {
                    LoadingProgressBar.dismiss();
                }

                if (callback != null) {
                    callback.onRequestPaymentCompleted(transaction);
                }
            }
        });
    }

    public interface RestoreCallback {
        void onRestored(List<Transaction> transactionList);
    }

    // isShowProgress only controls showing the bar; dismiss runs on completion either way.
    public static void restore(final Activity activity, @NonNull RestoreInfo restoreInfo, boolean isShowProgress, final RestoreCallback callback) {

        if (isShowProgress) LoadingProgressBar.show(activity);
        Restore.restore(restoreInfo, new Restore.RestoreCallback() {
            @Override
            public void onRestored(List<Transaction> transactionList) {
                LoadingProgressBar.dismiss();
                if (callback != null) {
                    callback.onRestored(transactionList);
                }
            }
        });
    }

    /**
     * Restores as above, and reports only the transactions of the given products (all when null).
     */
    public static void restore(final Activity activity, @NonNull RestoreInfo restoreInfo, boolean isShowProgress, final Set<String> filterProductIds, final RestoreCallback callback) {
        // Wraps the restore above and keeps the order of the restored list. A null filter passes
        // every transaction, and a transaction whose product id is not in the set is dropped.
        restore(activity, restoreInfo, isShowProgress, new RestoreCallback() {
            @Override
            public void onRestored(List<Transaction> transactionList) {
                List<Transaction> restored = new ArrayList<>();
                for (Transaction transaction : transactionList) {
                    if (filterProductIds == null || filterProductIds.contains(transaction.getProductId())) {
                        restored.add(transaction);
                    }
                }
                if (callback != null) {
                    callback.onRestored(restored);
                }
            }
        });
    }

    public interface CheckPurchasableItemCallback {
        void onCompleted(StoreItem item, Error error);
    }

    /**
     * Asks the store server whether the user may still buy the item; no vendor is involved.
     */
    public static void checkPurchasableItem(String clientId, String userId, String itemCode, final CheckPurchasableItemCallback callback) {
        NXToyCheckPurchasableItemRequest request = new NXToyCheckPurchasableItemRequest(clientId, userId, itemCode);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                // Any non-success result is mapped to a store error code and reported with a null
                // item; success reads the item code and the purchasable flag from the typed
                // result.
                if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    callback.onCompleted(null, Error.createError(Utility.wrappingToyErrorToStoreErrorCode(nxToyResult.errorCode),
                            nxToyResult.errorText, nxToyResult.errorDetail));
                    return;
                }
                NXToyCheckPurchasableItemResult result = (NXToyCheckPurchasableItemResult) nxToyResult;
                callback.onCompleted(new StoreItem(result.item_code, result.is_purchasable), null);
            }
        });
    }

    // Passes the result on only when a vendor is set; with no vendor the call does nothing.
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {

        VendorInterface vendorInterface = VendorHolder.getInstance().getVendorInterface();
        if (vendorInterface != null) vendorInterface.handleActivityResult(requestCode, resultCode, data);
    }

    public interface FinishCallback {
        void onFinished(@NonNull Transaction transaction);
    }

    public static void finish(String stampToken, final FinishCallback callback) {

        // The Verified state makes Order.process go straight to OrderFinishState.
        Transaction transaction = new Transaction(Transaction.State.Verified)
                .setStampToken(stampToken);

        // A null or empty token never reaches the order. The error is attached only when a
        // callback exists to receive it.
        if (Utility.isNullOrEmpty(stampToken)) {
            // Dismisses any bar that a serverless payment left showing.
            LoadingProgressBar.dismiss();

            if (callback != null) {
                transaction.setError(Error.createError(Constants.ErrorCode.BillingParameterInvalidError));
                callback.onFinished(transaction);
            }

        } else {
            Order order = new Order(transaction);
            order.process(new Order.ProcessCallback() {
                @Override
                public void onCompleted(Transaction transaction) {

                    LoadingProgressBar.dismiss();

                    if (callback != null) {
                        callback.onFinished(transaction);
                    }
                }
            });
        }
    }

    //==========================================================================================================================
    // Simulate Promo-payment, virtual purchase at vendor.
    public static void simulatePromoPayment(Activity activity, String productId, final RequestPaymentCallback callback) {
        // Goes straight to the vendor, with no Order and no server issue step.
        VendorInterface vendorInterface = VendorHolder.getInstance().getVendorInterface();

        Transaction transaction = new Transaction(Transaction.State.Initialized);
        transaction.setProductId(productId);

        if (vendorInterface != null) {
            // Only the "gps" store type runs the purchase; every other type is reported as service
            // unavailable.
            if("gps".equals(vendorInterface.getStoreType())) {
                vendorInterface.purchaseProduct(activity, productId, "", null, new VendorInterface.IABPurchaseCallback() {

                    @Override
                    public void onSuccess(PurchaseInterface purchase) {
                        ToyLog.d("Promo Vendor purchase succeed.");
                        transaction.setProductId(purchase.getProductId());
                        transaction.setPayload(purchase.getDeveloperPayload());
                        transaction.setPurchaseData(purchase.getPurchaseData());
                        transaction.setPurchaseId(purchase.getPurchaseId());

                        if (callback != null) {
                            callback.onRequestPaymentCompleted(transaction);
                        }
                    }

                    @Override
                    public void onFailed(Constants.ErrorCode errorCode) {
                        ToyLog.d("Promo Vendor purchase failure.");
                        transaction.setError(Error.createError(errorCode));

                        // A user cancel becomes Canceled, and every other vendor error becomes
                        // Failed; both carry the error.
                        if (errorCode == Constants.ErrorCode.BillingVendorPurchaseUserCancel) {
                            transaction.setState(Transaction.State.Canceled);
                        } else {
                            transaction.setState(Transaction.State.Failed);
                        }

                        if (callback != null) {
                            callback.onRequestPaymentCompleted(transaction);
                        }
                    }
                });
            } else {
                // This failure is built and reported only when a callback exists.
                if (callback != null) {
                    transaction.setError(Error.createError(Constants.ErrorCode.BillingVendorServiceUnavailableError));
                    transaction.setState(Transaction.State.Failed);
                    callback.onRequestPaymentCompleted(transaction);
                    ToyLog.d(TAG, "Promo purchase service unavailable in store");
                }
            }
        }
    }
}
