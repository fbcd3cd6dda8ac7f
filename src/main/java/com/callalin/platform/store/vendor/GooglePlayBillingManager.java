/*
 * Adapts the Google Play Billing client, through a helper wrapper, to the store's vendor,
 * subscription and skip-product interfaces. initializeIAB must run first because it creates and
 * connects the helper. Until that helper reports ready, every other billing call fails early with
 * an initialization error or returns an empty result. A product can only be bought after
 * checkPurchasableProduct has looked it up and cached its SkuDetails, because purchaseProduct
 * requires that cache entry. One shared converter maps vendor response codes to the store's
 * ErrorCode values, and dispose fails any in-flight purchase callback before tearing the helper
 * down.
 */
package com.callalin.platform.store.vendor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.LruCache;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.OutOfAppPurchasesProcessor;
import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.billing.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.billing.vendor.interfaces.SkipProductInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorSubscriptionInterface;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.vendor.client.GooglePlayBillingClientHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class GooglePlayBillingManager implements VendorInterface, VendorSubscriptionInterface, SkipProductInterface {
    /**
     * Callback of the purchase flow in progress. It is set when a flow starts and cleared after
     * any outcome, so a non-null value at dispose means a purchase never finished.
     */
    private VendorInterface.IABPurchaseCallback iabPurchaseCallback;
    /**
     * Created by initializeIAB and nulled by dispose. While it is null or not ready, every billing
     * call fails with BillingIabNotInitializedError or returns an empty list.
     */
    private GooglePlayBillingClientHelper googleBillingClientHelper;
    /**
     * Kept only to pass to the skip-product lookup in queryPurchases, and cleared on dispose.
     */
    private Context context;

    /**
     * Optional source of product ids to hide from queryPurchases. While it is set, it also turns
     * on the keyword filter there.
     */
    private SkipProductInterface.Get skipProductInterface;

    /**
     * Format template that takes the product id and then the app package name, used by
     * openSubscriptionManagement when a product id is given.
     */
    private final String PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL = "https://play.google.com/store/account/subscriptions?sku=%s&package=%s";
    private final String PLAY_STORE_SUBSCRIPTION_URL = "https://play.google.com/store/account/subscriptions";
    private final String PLAY_STORE_PAYMENT_METHODS_URL = "https://play.google.com/store/paymentmethods";
    /**
     * Substring that removes an in-app purchase from queryPurchases results. It applies only while
     * a skip-product source is set.
     */
    private final String FILTER_PRODUCT_KEYWORD = ".youtube";

    /**
     * Connects to billing once. A second call while the helper is ready reports success at once,
     * without building a new helper or replacing the stored context.
     */
    @Override
    public void initializeIAB(Context context, String base64EncodedPublicKey, IABInitCallback callback) {
        if (isReadyVendor()) {
            callback.onSuccess();
            return;
        }

        ToyLog.d("google-play-billing sdk version: [1.4.5]");
        ToyLog.d("[initializeIAB] Process initializeIAB, context:" + context + " clientId:" + base64EncodedPublicKey + " callback:" + callback);

        this.context = context;

        googleBillingClientHelper = new GooglePlayBillingClientHelper();
        googleBillingClientHelper.setOutOfAppPurchasesCallback(new GooglePlayBillingClientHelper.OutOfAppPurchasesCallback() {
            @Override
            public void onPurchaseUpdated(List<Purchase> purchases) {
                ToyLog.d("In OutOfAppPurchaseCallback, Query outside app purchases were successful.");
                // Only a signal goes to the shared processor; the purchase list passed in is not
                // used here.
                OutOfAppPurchasesProcessor.getInstance().onUpdated();
            }
        });
        googleBillingClientHelper.startServiceConnection(context, new GooglePlayBillingClientHelper.ConnectionCallback() {
            @Override
            public void onSuccess() {
                ToyLog.d("In initializeIAB, BillingClientSetupFinished.");
                callback.onSuccess();
            }

            @Override
            public void onFailed(BillingResult billingResult) {
                ToyLog.d("In initializeIAB, Failed to BillingClientSetupFinished. ResponseCode:" + billingResult.getResponseCode() +
                        ", DebugMessage:" + billingResult.getDebugMessage());
                // Connection failures are translated to store error codes and reported with the
                // code's numeric value and message. For example, SERVICE_UNAVAILABLE becomes
                // BillingVendorServiceUnavailableError.
                Constants.ErrorCode errorCode = convertVendorCodeToErrorCode.convertCode(billingResult.getResponseCode());
                callback.onFailedToRequest(errorCode.getValue(), errorCode.getMessage());
            }
        });
    }

    /**
     * Looks up one product and, if the store returns it, caches its SkuDetails under the product
     * id. That cache entry is what later lets purchaseProduct start a flow for the id.
     */
    @Override
    public void checkPurchasableProduct(final String productId, final IABPurchasableProductCallback callback) {
        ToyLog.d("[checkPurchasableProduct] productId:" + productId + " callback:" + callback);

        if (isNotReadyVendor()) {
            callback.onResult(null, Constants.ErrorCode.BillingIabNotInitializedError);
            return;
        }

        // Null and empty ids are rejected alike, before any query is made.
        if (Utility.isNullOrEmpty(productId)) {
            ToyLog.d("In checkPurchasableProduct, productId parameter is invalid. productId:" + productId);
            callback.onResult(null, Constants.ErrorCode.BillingParameterInvalidError);
            return;
        }

        // Queries a one-id list and then scans for an exact sku match, because the result may hold
        // no entry or entries for other ids.
        final List<String> skuList = Collections.singletonList(productId);
        googleBillingClientHelper.querySkuDetailsAsync(skuList, new GooglePlayBillingClientHelper.QuerySkuDetailsCallback() {
            @Override
            public void onSuccess(List<SkuDetails> skuDetailsList) {
                ToyLog.d("In checkPurchasableProduct, Finished querySkuDetails.");
                if (!Utility.isNullOrEmpty(skuDetailsList)) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        if (productId.equals(skuDetails.getSku())) {
                            ToyLog.d("purchasable skuDetails:" + skuDetails);
                            ProductInterface productDetails = new GooglePlayBillingProductDetails(skuDetails);
                            // The entry is cached before the callback runs, so a purchaseProduct
                            // call made from inside the callback already finds the details.
                            purchasableSkuDetailsCache.put(productId, skuDetails);
                            callback.onResult(productDetails, null);
                            return;
                        }
                    }
                } else {
                    ToyLog.d("In checkPurchasableProduct, skuDetailsList is empty.");
                }

                // An empty list and a list with no exact match both end here and are both reported
                // as item unavailable.
                callback.onResult(null, Constants.ErrorCode.BillingVendorItemUnavailableError);
            }

            @Override
            public void onFailed(BillingResult billingResult) {
                ToyLog.d("In checkPurchasableProduct, Failed querySkuDetails. ResponseCode:" + billingResult.getResponseCode() +
                        ", DebugMessage:" + billingResult.getDebugMessage());
                callback.onResult(null, convertVendorCodeToErrorCode.convertCode(billingResult.getResponseCode()));
            }
        });
    }

    /**
     * Starts a purchase only for a product already confirmed by checkPurchasableProduct; the
     * cached SkuDetails are what the helper's purchase flow takes.
     */
    @Override
    public void purchaseProduct(final Activity act, String productId, String developerPayload,
                                String encryptedUserId, final IABPurchaseCallback callback) {
        ToyLog.d("[purchaseProduct] " +
                "productId:" + productId +
                " payload:" + developerPayload +
                " activity:" + act +
                " callback:" + callback);
        if (isNotReadyVendor()) {
            callback.onFailed(Constants.ErrorCode.BillingIabNotInitializedError);
            return;
        }

        if (Utility.isNullOrEmpty(productId)) {
            ToyLog.d("PurchaseProduct parameter is invalid.");
            callback.onFailed(Constants.ErrorCode.BillingParameterInvalidError);
            return;
        }

        // A miss happens when the product was never checked, or when it was evicted from the
        // 20-entry cache. A miss is reported as an invalid parameter rather than triggering a new
        // query.
        SkuDetails skuDetails = purchasableSkuDetailsCache.get(productId);
        if (skuDetails == null) {
            ToyLog.d("SkuDetails in PurchaseProduct parameter is invalid.");
            callback.onFailed(Constants.ErrorCode.BillingParameterInvalidError);
            return;
        }

        initiatePurchaseFlow(act, skuDetails, developerPayload, encryptedUserId, callback);
    }

    /**
     * Stores the callback so dispose can fail it, extracts the stamp id from the payload, and
     * hands both ids to the helper. Each outcome reports once and then clears the stored callback.
     */
    private void initiatePurchaseFlow(final Activity act, final SkuDetails skuDetails, final String developerPayload,
                                      String encryptedUserId, final IABPurchaseCallback callback) {

        iabPurchaseCallback = callback;

        // The helper receives only the stamp id, not the whole payload. An empty or unparsable
        // payload gives an empty string here.
        final String stampId = getStampIdFromDeveloperPayload(developerPayload);
        // The type is read now so the wrapped purchase carries it, since the helper's callback
        // only receives a Purchase.
        final String productType = skuDetails.getType();
        googleBillingClientHelper.initiatePurchaseFlow(
                act, skuDetails, encryptedUserId, stampId, new GooglePlayBillingClientHelper.PurchaseCallback() {
                    @Override
                    public void onSuccess(Purchase purchase) {
                        ToyLog.d("In purchaseProduct, PurchasesUpdated(Vendor Purchase) successful. purchase:" + purchase);
                        PurchaseInterface vendorPurchase = new GooglePlayBillingPurchase(productType, purchase);
                        callback.onSuccess(vendorPurchase);
                        iabPurchaseCallback = null;
                    }

                    @Override
                    public void onPending(Purchase purchase) {
                        ToyLog.d("In purchaseProduct, the purchase is in a PENDING state. purchase:" + purchase);
                        // A pending purchase is not delivered as a success. The caller gets
                        // BillingVendorPurchasePendingTransaction and no purchase object.
                        callback.onFailed(Constants.ErrorCode.BillingVendorPurchasePendingTransaction);
                        iabPurchaseCallback = null;
                    }

                    @Override
                    public void onUnhandled(Purchase purchase) {
                        ToyLog.d("In purchaseProduct, the purchase is in a unhandled state. purchase:" + purchase);
                        callback.onFailed(Constants.ErrorCode.BillingVendorPurchaseUnhandledTransaction);
                        iabPurchaseCallback = null;
                    }

                    @Override
                    public void onFailed(BillingResult billingResult) {
                        ToyLog.d("In purchaseProduct, Failed Purchases. ResponseCode:" + billingResult.getResponseCode() +
                                ", DebugMessage:" + billingResult.getDebugMessage());
                        Constants.ErrorCode errorCode = convertVendorCodeToErrorCode.convertCode(billingResult.getResponseCode());
                        callback.onFailed(errorCode);
                        iabPurchaseCallback = null;
                    }
                });
    }

    /**
     * Consumes a purchase by its token. The callback is optional, and every path checks it for
     * null before reporting.
     */
    @Override
    public void consumeProduct(String consumeToken, final IABConsumeCallback callback) {
        ToyLog.d("[consumeProduct] consumeToken:" + consumeToken + " callback:" + callback);

        if (isNotReadyVendor()) {
            if (callback != null) {
                callback.onFailed(Constants.ErrorCode.BillingIabNotInitializedError);
            }
            return;
        }

        // An empty token fails here, before the helper is reached.
        if (Utility.isNullOrEmpty(consumeToken)) {
            if (callback != null) {
                callback.onFailed(Constants.ErrorCode.BillingParameterInvalidError);
            }
            return;
        }

        googleBillingClientHelper.consumeAsync(consumeToken, new GooglePlayBillingClientHelper.ConsumeCallback() {
            @Override
            public void onSuccess(String purchaseToken) {
                ToyLog.d("In consumeProduct, Finished consume.");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(BillingResult billingResult) {
                ToyLog.d("In consumeProduct, Failed consume. ResponseCode:" + billingResult.getResponseCode() +
                        ", DebugMessage:" + billingResult.getDebugMessage());
                if (callback != null) {
                    Constants.ErrorCode errorCode = convertVendorCodeToErrorCode.convertCode(billingResult.getResponseCode());
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * Fetches details for several ids in one query and wraps every returned SkuDetails without
     * filtering or caching. Results from this call therefore do not enable purchaseProduct.
     */
    @Override
    public void requestProductDetails(List<String> skuIdList, final IABProductDetailsCallback callback) {
        ToyLog.d("[requestProductDetails] productIds" + skuIdList + " callback:" + callback);

        if (isNotReadyVendor()) {
            callback.onResult(new ArrayList<ProductInterface>(), Constants.ErrorCode.BillingIabNotInitializedError);
            return;
        }

        // An empty id list fails early. Every failure path hands back an empty list together with
        // the error, never null.
        if (skuIdList.isEmpty()) {
            callback.onResult(new ArrayList<ProductInterface>(), Constants.ErrorCode.BillingParameterInvalidError);
            return;
        }

        googleBillingClientHelper.querySkuDetailsAsync(skuIdList, new GooglePlayBillingClientHelper.QuerySkuDetailsCallback() {
            @Override
            public void onSuccess(List<SkuDetails> skuDetailsList) {
                ToyLog.d("In requestProductDetails, Finished querySkuDetails. querySkuDetails result list count:" + skuDetailsList.size());
                List<ProductInterface> productDetailsList = new ArrayList<>();
                for (SkuDetails skuDetails : skuDetailsList) {
                    productDetailsList.add(new GooglePlayBillingProductDetails(skuDetails));
                }
                // A null error means success, even when the store returned fewer products than
                // were asked for.
                callback.onResult(productDetailsList, null);
            }

            @Override
            public void onFailed(BillingResult billingResult) {
                ToyLog.d("In requestProductDetails, Failed querySkuDetails. ResponseCode:" + billingResult.getResponseCode() +
                        ", DebugMessage:" + billingResult.getDebugMessage());
                callback.onResult(new ArrayList<ProductInterface>(), convertVendorCodeToErrorCode.convertCode(billingResult.getResponseCode()));
            }
        });
    }

    /**
     * Returns unconsumed in-app purchases, first fetching the ids to skip when a skip-product
     * source is set. Failures and the not-ready state give an empty list, with no error reported.
     */
    @Override
    public void queryPurchases(final IABQueryPurchasesCallback callback) {
        ToyLog.d("[queryPurchases] callback:" + callback);

        if (isNotReadyVendor()) {
            callback.onResult(new ArrayList<PurchaseInterface>());
            return;
        }

        if (skipProductInterface == null) {
            // Without a skip source, no id is skipped and the keyword filter is also off.
            queryPurchases(Collections.<String>emptySet(), callback);
        } else {
            // The skip ids arrive asynchronously, so the purchase query starts only after the
            // listener answers.
            skipProductInterface.getProductIds(context, new ResultListener() {
                @Override
                public void onResult(Set<String> productIds) {
                    queryPurchases(productIds, callback);
                }
            });
        }

    }

    /**
     * Queries in-app purchases and drops any whose sku is in the skip set, or whose sku contains
     * the filter keyword while a skip source is set.
     */
    private void queryPurchases(final Set<String> skipProductIds, final IABQueryPurchasesCallback callback) {
        googleBillingClientHelper.queryPurchases(BillingClient.SkuType.INAPP, true, new GooglePlayBillingClientHelper.QueryPurchasesCallback() {
            @Override
            public void onSuccess(List<Purchase> purchases) {
                ToyLog.d("In queryPurchases, Query purchases was successful.");
                List<PurchaseInterface> purchaseList = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    // The skip-source field is read when the results arrive, not when the query
                    // started. Example: take skus "a", "b" followed by the keyword, and "c", with
                    // skip set {"a"} and a source set; only "c" is kept. With no source and an
                    // empty set, all three are kept.
                    if (!skipProductIds.contains(purchase.getSku()) && (skipProductInterface == null || !purchase.getSku().contains(FILTER_PRODUCT_KEYWORD))) {
                        purchaseList.add(new GooglePlayBillingPurchase(BillingClient.SkuType.INAPP, purchase));
                    } else {
                        ToyLog.i("[YoutubeReward] In queryPurchases,filter sku " + purchase.getSku());
                    }
                }
                callback.onResult(purchaseList);
            }

            @Override
            public void onFailed(BillingResult billingResult) {
                ToyLog.d("In queryPurchases, Failed to query purchases. ResponseCode:" + billingResult.getResponseCode() +
                        ", DebugMessage:" + billingResult.getDebugMessage());
                // Failures become an empty list, so a caller cannot tell a failed query from
                // having no purchases.
                callback.onResult(new ArrayList<PurchaseInterface>());
            }
        });
    }

    @Override
    public boolean isNotReadyVendor() {
        return !isReadyVendor();
    }

    /**
     * Ready only after initializeIAB has built the helper and the helper itself reports a ready
     * connection. It is false again after dispose.
     */
    @Override
    public boolean isReadyVendor() {
        return (googleBillingClientHelper != null && googleBillingClientHelper.isReady());
    }

    /**
     * A second call returns at once because the helper is already null. An unfinished purchase is
     * failed with BillingVendorError before the helper is destroyed, so its caller is not left
     * waiting.
     */
    @Override
    public void dispose() {
        ToyLog.d("[dispose]");
        if (googleBillingClientHelper == null) {
            return;
        }

        if (iabPurchaseCallback != null) {
            ToyLog.d("In dispose, finished abnormally.");
            iabPurchaseCallback.onFailed(Constants.ErrorCode.BillingVendorError);
            iabPurchaseCallback = null;
        }
        googleBillingClientHelper.destroy();
        googleBillingClientHelper = null;
        context = null;
        skipProductInterface = null;
    }

    /**
     * Always reports the result as not handled; purchase outcomes come through the helper's
     * PurchaseCallback instead.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean isPromotionPurchase(PurchaseInterface purchaseInterface) {
        String orderId = null;
        String accountId = null;
        // Any other PurchaseInterface leaves both ids null, so the first check classifies it as
        // true.
        if (purchaseInterface instanceof GooglePlayBillingPurchase) {
            GooglePlayBillingPurchase googlePlayBillingPurchase = (GooglePlayBillingPurchase) purchaseInterface;
            accountId = googlePlayBillingPurchase.getObfuscatedAccountId();
            orderId = googlePlayBillingPurchase.getOrderId();
        }
        ToyLog.d("In isPromotionPurchase, parsed orderId:" + orderId + ", accountId:" + accountId);

        if (Utility.isNullOrEmpty(orderId)) {
            ToyLog.i("In isPromotionPurchase, promotion purchase type!!!");
            return true;
        }

        if (Utility.isNullOrEmpty(accountId)) {
            ToyLog.i("In isPromotionPurchase, out of app(google play point) purchase type!!!");
            return true;
        }

        // Compares the account id against one fixed value. A match is logged and returns true like
        // the other cases.
        if ("0EC2AE2A79026AA7038BA8319B9AE9C5DDFAC1926378DF3A93BB04F139B06C63".equals(accountId)) {
            ToyLog.i("In isPromotionPurchase, simulate purchase type!!!");
            return true;
        }
        String developerPayload = purchaseInterface.getDeveloperPayload();
        String stampId = getStampIdFromDeveloperPayload(developerPayload);
        if (Utility.isNullOrEmpty(stampId)) {
            ToyLog.i("In isPromotionPurchase, unknown purchase type!!! payload:" + developerPayload);
            return true;
        }

        return false;
    }

    @Override
    public String getStoreType() {
        return "gps";
    }

    /**
     * Expects the payload to be Base64 text of a JSON object, and prefers stamp_id over
     * subscription_id. A null or empty payload, a decode or JSON error, or neither key present
     * yields an empty string, never null. Example: a payload that decodes to an object holding
     * both keys returns the stamp_id value.
     */
    @Override
    public String getStampIdFromDeveloperPayload(String payload) {
        if (Utility.isNullOrEmpty(payload)) {
            return "";
        }

        try {
            String decodePayload = Utility.base64DecodeStr(payload);
            JSONObject jsonObject = new JSONObject(decodePayload);

            if(jsonObject.has("stamp_id")) {
                return jsonObject.getString("stamp_id");
            }

            if(jsonObject.has("subscription_id")) {
                return jsonObject.getString("subscription_id");
            }

        } catch (Exception e) {
            ToyLog.e("In getStampIdFromDeveloperPayload, exception:" + e.toString());
            return "";
        }

        return "";
    }

    /**
     * Acknowledges a purchase by its token. The optional callback is handled the same way as in
     * consumeProduct.
     */
    @Override
    public void acknowledgePurchase(String purchaseToken, final IABConsumeCallback callback) {
        ToyLog.d("[acknowledgePurchase] purchaseToken:" + purchaseToken + " callback:" + callback);

        if (isNotReadyVendor()) {
            if (callback != null) {
                callback.onFailed(Constants.ErrorCode.BillingIabNotInitializedError);
            }
            return;
        }

        googleBillingClientHelper.acknowledgePurchase(purchaseToken, new GooglePlayBillingClientHelper.AcknowledgeCallback() {
            @Override
            public void onSuccess() {
                ToyLog.d("In acknowledgePurchase, Finished acknowledge.");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(BillingResult billingResult) {
                ToyLog.d("In acknowledgePurchase, Failed acknowledge. ResponseCode:" + billingResult.getResponseCode() +
                        ", DebugMessage:" + billingResult.getDebugMessage());
                if (callback != null) {
                    Constants.ErrorCode errorCode = convertVendorCodeToErrorCode.convertCode(billingResult.getResponseCode());
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * Returns only subscription purchases that are not yet acknowledged, so acknowledged
     * subscriptions never reach the caller. Failures and the not-ready state give an empty list.
     */
    @Override
    public void querySubscriptionPurchase(final IABQueryPurchasesCallback callback) {
        ToyLog.d("[querySubscriptionPurchase] callback:" + callback);

        if (isNotReadyVendor()) {
            callback.onResult(new ArrayList<PurchaseInterface>());
            return;
        }

        googleBillingClientHelper.queryPurchases(BillingClient.SkuType.SUBS, true, new GooglePlayBillingClientHelper.QueryPurchasesCallback() {
            @Override
            public void onSuccess(List<Purchase> purchases) {
                ToyLog.d("In querySubscriptionPurchase, Query subscription purchases was successful.");
                List<PurchaseInterface> purchaseList = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    if (!purchase.isAcknowledged())
                        purchaseList.add(new GooglePlayBillingPurchase(BillingClient.SkuType.SUBS, purchase));
                }
                callback.onResult(purchaseList);
            }

            @Override
            public void onFailed(BillingResult billingResult) {
                ToyLog.d("In QuerySubscriptionPurchase, Failed to query subscription purchases. ResponseCode:" + billingResult.getResponseCode() +
                        ", DebugMessage:" + billingResult.getDebugMessage());
                callback.onResult(new ArrayList<PurchaseInterface>());
            }
        });
    }

    /**
     * Opens the Play subscription page through a view intent. With a product id it deep-links to
     * that subscription for this app's package; otherwise it opens the general list. startActivity
     * throws ActivityNotFoundException if nothing can handle the intent.
     */
    @Override
    public void openSubscriptionManagement(Activity activity, String productId) {
        String url = Utility.isNotEmpty(productId) ?
                String.format(PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL, productId, NexonStore.getPackageName()) : PLAY_STORE_SUBSCRIPTION_URL;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * Opens the payment-methods page through the same kind of view intent.
     */
    @Override
    public void openPaymentMethodsManagement(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(PLAY_STORE_PAYMENT_METHODS_URL));
        activity.startActivity(intent);
    }

    /**
     * The source is read both when queryPurchases starts and when its results arrive. dispose
     * clears it.
     */
    @Override
    public void setSkipProductInterface(SkipProductInterface.Get skipProductInterface) {
        this.skipProductInterface = skipProductInterface;
    }

    /**
     * Shared mapping from billing response codes to store errors, used by every failure path.
     * ITEM_ALREADY_OWNED maps to BillingItemNotVendorConsumedError, and any code not listed falls
     * back to BillingVendorError.
     */
    private Constants.ErrorCode.ConvertVendorCodeToErrorCode convertVendorCodeToErrorCode = new Constants.ErrorCode.ConvertVendorCodeToErrorCode() {
        @Override
        public Constants.ErrorCode convertCode(int vendorCode) {
            switch (vendorCode) {
                case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                    return Constants.ErrorCode.BillingVendorServiceTimeout;
                case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                    return Constants.ErrorCode.BillingVendorFeatureNotSupported;
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    return Constants.ErrorCode.BillingVendorServiceDisconnected;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    return Constants.ErrorCode.BillingVendorPurchaseUserCancel;
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    return Constants.ErrorCode.BillingVendorServiceUnavailableError;
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    return Constants.ErrorCode.BillingVendorUnavailableError;
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    return Constants.ErrorCode.BillingVendorItemUnavailableError;
                case BillingClient.BillingResponseCode.ERROR:
                    return Constants.ErrorCode.BillingVendorError;
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    return Constants.ErrorCode.BillingVendorDeveloperError;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    return Constants.ErrorCode.BillingItemNotVendorConsumedError;
                case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                    return Constants.ErrorCode.BillingVendorItemNotOwned;
                default:
                    return Constants.ErrorCode.BillingVendorError;
            }
        }
    };

    /**
     * Holds at most 20 SkuDetails keyed by product id, and LruCache evicts the least recently used
     * entry. Checking a 21st product can therefore make an earlier one fail in purchaseProduct
     * until it is checked again.
     */
    private LruCache<String, SkuDetails> purchasableSkuDetailsCache = new LruCache<String, SkuDetails>(20);
}
