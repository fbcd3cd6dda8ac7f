/*
 * Adapts the OneStore in-app purchase client to the store layer's VendorInterface, translating
 * vendor outcomes into Constants.ErrorCode values through convertVendorCodeToErrorCode.
 * initializeIAB takes a license key from Utility's cache or from an NXToyEnterRequest, then
 * initPurchaseClient connects a PurchaseClient and checkBillingSupportStatus sets
 * isBillingSupport; isReadyVendor needs both, and the other operations refuse to run until it is
 * true. Purchases share one purchaseFlowListener that forwards to the iabPurchaseCallback stored
 * by the latest purchaseProduct call, and the host activity must pass its activity results into
 * handleActivityResult for that listener to fire. consumeProduct first runs queryInventory to find
 * the owned PurchaseData it hands to vendorConsume.
 */
package com.callalin.platform.store.vendor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.request.NXToyEnterRequest;
import com.callalin.platform.store.billing.result.NXToyEnterResult;
import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.billing.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.internal.Utility;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * OneStore Billing을 처리하기 위한 Manager이다.
 */
public class BillingOneStoreManager implements VendorInterface {
    @Override
    public String getStoreType() {
        // Returns the MARKET_TYPE constant "one" declared below.
        return MARKET_TYPE;
    }

    /**
     * Passed as the API version argument to the async PurchaseClient calls in this class: product
     * queries, purchase flow, billing support check, consume and purchase query.
     */
    private static final int IAP_API_VERSION = 5;
    /**
     * Given to launchPurchaseFlowAsync as the activity request code; handleActivityResult compares
     * incoming request codes against it to recognise the purchase screen's result, and it is
     * public so the host can make the same check.
     */
    public static final int REQUEST_CODE_BILLING = 20248;
    private static final String TAG = BillingOneStoreManager.class.getName();
    private static final String MARKET_TYPE = "one";

    /**
     * Written only by the checkBillingSupportStatus listeners: true after a successful support
     * check, false after any of its error callbacks. Together with a non-null purchaseClient it
     * decides isReadyVendor.
     */
    private boolean isBillingSupport = false;

    /**
     * Created in initPurchaseClient; being non-null alone does not mean ready, because the billing
     * support check may still be pending or may have failed.
     */
    private PurchaseClient purchaseClient;
    /**
     * Holds the callback from the most recent purchaseProduct call. There is one field, so a
     * second purchase started before the first finishes replaces the receiver of the first flow's
     * result.
     */
    IABPurchaseCallback iabPurchaseCallback;

    /**
     * OneStore 결과 코드를 스토어 ErrorCode로 변환한다.
     */
    private Constants.ErrorCode.ConvertVendorCodeToErrorCode convertVendorCodeToErrorCode = new Constants.ErrorCode.ConvertVendorCodeToErrorCode() {
        @Override
        public Constants.ErrorCode convertCode(int code) {
            // The raw int is turned back into the IapResult enum before matching, and several
            // vendor codes can share one store code; for example IAP_ERROR_DATA_PARSING,
            // RESULT_ERROR, IAP_ERROR_UNDEFINED_CODE and RESULT_BILLING_UNAVAILABLE all become
            // BillingVendorUndefinedError.
            IapResult iapResult = IapResult.getResult(code);

            switch (iapResult) {
                case RESULT_SERVICE_UNAVAILABLE:
                    return Constants.ErrorCode.BillingVendorServiceUnavailableError;

                case RESULT_ITEM_UNAVAILABLE:
                    return Constants.ErrorCode.BillingVendorItemUnavailableError;

                case RESULT_ITEM_NOT_OWNED:
                    return Constants.ErrorCode.BillingVendorItemNotOwned;

                case RESULT_USER_CANCELED:
                    return Constants.ErrorCode.BillingVendorPurchaseUserCancel;

                case RESULT_ITEM_ALREADY_OWNED:
                    return Constants.ErrorCode.BillingItemNotVendorConsumedError;

                case RESULT_DEVELOPER_ERROR:
                    return Constants.ErrorCode.BillingVendorDeveloperError;

                case RESULT_SECURITY_ERROR:
                case IAP_ERROR_SIGNATURE_VERIFICATION:
                    return Constants.ErrorCode.BillingSecurityError;

                case IAP_ERROR_ILLEGAL_ARGUMENT:
                    return Constants.ErrorCode.BillingParameterInvalidError;

                case RESULT_NEED_LOGIN:
                    return Constants.ErrorCode.StoreNeedToLogin;

                case IAP_ERROR_DATA_PARSING:
                case RESULT_ERROR:
                case IAP_ERROR_UNDEFINED_CODE:
                case RESULT_BILLING_UNAVAILABLE:
                    return Constants.ErrorCode.BillingVendorUndefinedError;

                case RESULT_FAIL:
                    return Constants.ErrorCode.BillingVendorPaymentMethodError;
            }
            // Enum values without a case above fall out of the switch and are reported as the
            // generic BillingVendorError.
            return Constants.ErrorCode.BillingVendorError;
        }
    };

    /**
     * One listener instance serves every launched purchase flow and is also called directly by
     * handleActivityResult. It reads iabPurchaseCallback when a result arrives, not when the flow
     * starts, and results are dropped silently when that field is null.
     */
    private PurchaseClient.PurchaseFlowListener purchaseFlowListener = new PurchaseClient.PurchaseFlowListener() {
        @Override
        public void onSuccess(PurchaseData purchaseData) {
            try {
                // Wrapping the vendor data can throw; the catch turns that into
                // InternalParseError. Because onSuccess is inside the same try, an exception
                // thrown by the receiver's onSuccess also lands here and produces an onFailed call
                // after it.
                OneStorePurchase purchase = new OneStorePurchase(purchaseData);
                if (iabPurchaseCallback != null) {
                    iabPurchaseCallback.onSuccess(purchase);
                }
            } catch (Exception e) {
                if (iabPurchaseCallback != null) {
                    iabPurchaseCallback.onFailed(Constants.ErrorCode.InternalParseError);
                }
            }
        }

        @Override
        public void onError(IapResult iapResult) {
            if (iabPurchaseCallback != null) {
                // Example: a user cancel reported as RESULT_USER_CANCELED becomes
                // BillingVendorPurchaseUserCancel.
                Constants.ErrorCode errorCode = convertVendorCodeToErrorCode.convertCode(iapResult.getCode());
                iabPurchaseCallback.onFailed(errorCode);
            }
        }

        @Override
        public void onErrorRemoteException() {
            if (iabPurchaseCallback != null) {
                // Remote-service failures are reported as StoreInitializeFailError, the same
                // mapping used by the query, consume and init listeners in this class.
                iabPurchaseCallback.onFailed(Constants.ErrorCode.StoreInitializeFailError);
            }
        }

        @Override
        public void onErrorSecurityException() {
            if (iabPurchaseCallback != null) {
                iabPurchaseCallback.onFailed(Constants.ErrorCode.BillingSecurityError);
            }
        }

        @Override
        public void onErrorNeedUpdateException() {
            if (iabPurchaseCallback != null) {
                iabPurchaseCallback.onFailed(Constants.ErrorCode.StoreNeedToUpdateError);
            }
        }
    };

    /**
     * Assigned in initPurchaseClient to the same callback those listeners capture, so their paired
     * null checks both test whether a callback was supplied.
     */
    private IABInitCallback iabInitCallback = null;

    /**
     * Four paths: already ready reports success at once; an empty gameCode fails with
     * StoreInitializeFailError; a cached license key goes straight to initPurchaseClient;
     * otherwise the key is fetched with NXToyEnterRequest, cached, then used. On the connect paths
     * success is reported only later, after the billing support check passes, not when this method
     * returns.
     */
    @Override
    public void initializeIAB(Context context, String gameCode, IABInitCallback callback) {
        ToyLog.d("Process initializeIAB, context:" + context + "  clientId:" + gameCode + "  callback:" + callback);

        // The short-circuit keeps a ready vendor from building a second PurchaseClient, so repeat
        // calls after a successful init cost nothing.
        if (isReadyVendor()) {
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            if (Utility.isNullOrEmpty(gameCode)) {
                if (callback != null) {
                    Constants.ErrorCode errorCode = Constants.ErrorCode.StoreInitializeFailError;
                    callback.onFailedToRequest(errorCode.getValue(), errorCode.getMessage());
                    ToyLog.d("Parameter is invalid. clientId:" + gameCode);
                }
            } else {
                // The key is cached by the write below, so only the first successful
                // initialization needs the network round trip.
                String licenseKey = Utility.getOneStoreLicenseKey();
                if (Utility.isNotEmpty(licenseKey)) {
                    initPurchaseClient(context, licenseKey, callback);
                } else {
                    NXToyEnterRequest request = new NXToyEnterRequest(gameCode);
                    NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                        @Override
                        public void onComplete(NXToyResult nxToyResult) {
                            // On a non-success result the server error code is converted with
                            // Utility.wrappingToyErrorToStoreErrorCode and nothing is cached, so
                            // the next call tries the request again.
                            if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                ToyLog.d("[initialize failed]:" + nxToyResult.errorText);

                                if (callback != null) {
                                    callback.onFailedToRequest(Utility.wrappingToyErrorToStoreErrorCode(nxToyResult.errorCode), nxToyResult.errorText);
                                }
                            } else {
                                ToyLog.d("[initialize success]:" + nxToyResult.errorText);
                                // On success the result is cast to NXToyEnterResult to read
                                // public_key_data; the key is saved before connecting, so a later
                                // retry reuses it even if this connection fails.
                                NXToyEnterResult enterResult = (NXToyEnterResult) nxToyResult;

                                Utility.setOneStoreLicenseKey(enterResult.public_key_data);
                                initPurchaseClient(context, enterResult.public_key_data, callback);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Checks run in order callback, readiness, id; with a null callback nothing is queried because
     * there is no one to report to. The id is sent as a one-element list and the answer is the
     * first returned product whose id equals cpItemId exactly.
     */
    @Override
    public void checkPurchasableProduct(final String cpItemId, final VendorInterface.IABPurchasableProductCallback callback) {
        if (null == callback) {
            ToyLog.d("param callback is null!!");
        } else if (isNotReadyVendor()) {
            callback.onResult(null, Constants.ErrorCode.BillingIabNotInitializedError);
        } else if (Utility.isNullOrEmpty(cpItemId)) {
            ToyLog.d("In checkPurchasableProduct, productId parameter is invalid. productId:" + cpItemId);
            callback.onResult(null, Constants.ErrorCode.BillingParameterInvalidError);
        } else {
            try {
                ArrayList<String> skuList = new ArrayList<String>();
                skuList.add(cpItemId);

                purchaseClient.queryProductsAsync(IAP_API_VERSION, skuList, IapEnum.ProductType.IN_APP.getType(), new PurchaseClient.QueryProductsListener() {
                    @Override
                    public void onSuccess(List<ProductDetail> queryInventoryList) {
                        if (callback == null) {
                            return;
                        }

                        // Example: querying "gem_100" and receiving an empty list, or only other
                        // ids, skips this loop's return and ends in
                        // BillingVendorItemUnavailableError.
                        for (int i = 0; i < queryInventoryList.size(); i++) {
                            ProductInterface productInterface = new OneStoreProductDetails(queryInventoryList.get(i));
                            if (cpItemId.equals(productInterface.getProductId())) {
                                callback.onResult(productInterface, null);
                                return;
                            }
                        }

                        callback.onResult(null, Constants.ErrorCode.BillingVendorItemUnavailableError);
                    }

                    @Override
                    public void onError(IapResult iapResult) {
                        if (callback != null) {
                            Constants.ErrorCode errorCode = convertVendorCodeToErrorCode.convertCode(iapResult.getCode());
                            callback.onResult(null, errorCode);
                        }
                    }

                    @Override
                    public void onErrorRemoteException() {
                        if (callback != null) {
                            callback.onResult(null, Constants.ErrorCode.StoreInitializeFailError);
                        }
                    }

                    @Override
                    public void onErrorSecurityException() {
                        if (callback != null) {
                            callback.onResult(null, Constants.ErrorCode.BillingSecurityError);
                        }
                    }

                    @Override
                    public void onErrorNeedUpdateException() {
                        if (callback != null) {
                            callback.onResult(null, Constants.ErrorCode.StoreNeedToUpdateError);
                        }
                    }
                });
            } catch (Exception e) {
                // Only exceptions thrown synchronously while starting the query reach here; they
                // are reported as UnknownError with a null product.
                ToyLog.e("In checkPurchasableProduct, exception:" + e.toString());
                if (callback != null) {
                    callback.onResult(null, Constants.ErrorCode.UnknownError);
                }
            }
        }
    }

    /**
     * Validates readiness, product id and activity, stores the callback, then starts the OneStore
     * purchase screen as an in-app product. The result comes back through purchaseFlowListener,
     * either from the vendor itself or after the host passes the activity result to
     * handleActivityResult.
     */
    @Override
    public void purchaseProduct(Activity activity, String productId, String developerPayload, String orderId, IABPurchaseCallback callback) {
        ToyLog.d("[purchaseProduct] productId:" + productId + "  payload:" + developerPayload + " activity:" + activity + "   callback:" + callback);
        if (isNotReadyVendor()) {
            if (callback != null) {
                callback.onFailed(Constants.ErrorCode.BillingIabNotInitializedError);
            }
        } else if (Utility.isNullOrEmpty(productId) || null == activity) {
            if (callback != null) {
                callback.onFailed(Constants.ErrorCode.BillingParameterInvalidError);
            }
        } else {
            try {
                // Stored before the launch so that any result, including one produced from
                // handleActivityResult, finds its receiver; if the launch throws, the callback
                // stays stored but is told UnknownError below.
                this.iabPurchaseCallback = callback;

                purchaseClient.launchPurchaseFlowAsync(IAP_API_VERSION,
                        activity,
                        REQUEST_CODE_BILLING,
                        productId,
                        "",
                        IapEnum.ProductType.IN_APP.getType(),
                        developerPayload,
                        orderId,
                        true, purchaseFlowListener);
            } catch (Exception e) {
                ToyLog.e("In purchaseProduct exception:" + e.toString());

                if (callback != null) {
                    callback.onFailed(Constants.ErrorCode.UnknownError);
                }
            }
        }
    }

    /**
     * Creates a fresh PurchaseClient with the license key and connects it; a successful connection
     * chains straight into checkBillingSupportStatus, so initialization succeeds only once billing
     * support is confirmed.
     */
    private void initPurchaseClient(Context context, String licenseKey, IABInitCallback callback) {
        this.iabInitCallback = callback;

        purchaseClient = new PurchaseClient(context, licenseKey);
        purchaseClient.connect(new PurchaseClient.ServiceConnectionListener() {
            @Override
            public void onConnected() {
                ToyLog.d("Service connected");
                checkBillingSupportStatus(callback);
            }

            @Override
            public void onDisconnected() {
                // This listener keeps the init callback, so a disconnect that happens after a
                // successful init also reaches that callback as StoreInitializeFailError.
                ToyLog.d("Service disconnected");

                if (iabInitCallback != null && callback != null) {
                    callback.onFailedToRequest(Constants.ErrorCode.StoreInitializeFailError.getValue(), Constants.ErrorCode.StoreInitializeFailError.getMessage());
                }
            }

            @Override
            public void onErrorNeedUpdateException() {
                ToyLog.d("connect onError");
                if (iabInitCallback != null && callback != null) {
                    callback.onFailedToRequest(Constants.ErrorCode.StoreNeedToUpdateError.getValue(), Constants.ErrorCode.StoreNeedToUpdateError.getMessage());
                }
            }
        });
    }

    /**
     * The only place isBillingSupport changes. Success sets it true and reports onSuccess; each of
     * the four error callbacks sets it false, which makes isReadyVendor false and makes the gated
     * operations answer BillingIabNotInitializedError. With no client it returns without calling
     * the callback.
     */
    private void checkBillingSupportStatus(final IABInitCallback callback) {
        Log.d(TAG, "checkBillingSupportStatus()");

        if (null == purchaseClient) {
            Log.d(TAG, "PurchaseClient is not initialized");
            return;
        }

        purchaseClient.isBillingSupportedAsync(IAP_API_VERSION, new PurchaseClient.BillingSupportedListener() {
            @Override
            public void onSuccess() {
                isBillingSupport = true;

                if (null != iabInitCallback && null != callback) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(IapResult iapResult) {
                isBillingSupport = false;

                if (null != iabInitCallback && null != callback) {
                    // Example: a vendor RESULT_NEED_LOGIN becomes StoreNeedToLogin and is passed
                    // on as its value and message.
                    Constants.ErrorCode errorCode = convertVendorCodeToErrorCode.convertCode(iapResult.getCode());
                    callback.onFailedToRequest(errorCode.getValue(), errorCode.getMessage());
                }
            }

            @Override
            public void onErrorRemoteException() {
                isBillingSupport = false;

                if (iabInitCallback != null && callback != null) {
                    callback.onFailedToRequest(Constants.ErrorCode.StoreInitializeFailError.getValue(), Constants.ErrorCode.StoreInitializeFailError.getMessage());
                }
            }

            @Override
            public void onErrorSecurityException() {
                isBillingSupport = false;

                if (iabInitCallback != null && callback != null) {
                    callback.onFailedToRequest(Constants.ErrorCode.BillingSecurityError.getValue(), Constants.ErrorCode.BillingSecurityError.getMessage());
                }
            }

            @Override
            public void onErrorNeedUpdateException() {
                isBillingSupport = false;

                if (iabInitCallback != null && callback != null) {
                    callback.onFailedToRequest(Constants.ErrorCode.StoreNeedToUpdateError.getValue(), Constants.ErrorCode.StoreNeedToUpdateError.getMessage());
                }
            }
        });
    }

    /**
     * consumeAsync needs the vendor PurchaseData object, not just an id, so this first lists owned
     * purchases through queryInventory and consumes the first one whose product id matches
     * exactly; if there is no match, it reports BillingVendorItemNotOwned.
     */
    @Override
    public void consumeProduct(final String productId, String serverCallbackExtraData, final IABConsumeCallback callback) {
        ToyLog.d("[consumeProduct] productId:" + productId + "  callback:" + callback);

        if (isNotReadyVendor()) {
            if (callback != null) {
                callback.onFailed(Constants.ErrorCode.BillingIabNotInitializedError);
            }
        } else if (Utility.isNullOrEmpty(productId)) {
            if (callback != null) {
                callback.onFailed(Constants.ErrorCode.BillingParameterInvalidError);
            }
        } else {
            queryInventory(new IABQueryInventoryCallback() {
                @Override
                public void onResult(List<PurchaseInterface> inventory) {
                    // queryInventory in this class passes a non-null list on every path, which is
                    // why logging it before the null check below does not throw.
                    ToyLog.d("In consumeProduct, queryInven result:" + inventory.toString());

                    PurchaseData purchaseData = null;
                    // queryInventory reports its own failures as an empty list, so a failed query
                    // also ends here as BillingVendorItemNotOwned rather than as a vendor error.
                    if (null == inventory || inventory.isEmpty()) {
                        if (null != callback) {
                            callback.onFailed(Constants.ErrorCode.BillingVendorItemNotOwned);
                        }
                    } else {
                        PurchaseInterface purchaseInterface;
                        Iterator<PurchaseInterface> purchases = inventory.iterator();
                        while (purchases.hasNext()) {
                            purchaseInterface = purchases.next();
                            ToyLog.d("In consumeProduct, productId:" + productId + ", restoreProductId:" + purchaseInterface.getProductId());

                            if (productId.equals(purchaseInterface.getProductId())) {
                                // Cast back to the OneStore type because vendorConsume and
                                // consumeAsync take PurchaseData.
                                purchaseData = (PurchaseData) purchaseInterface.getOriginPurchaseObject();
                                break;
                            }
                        }

                        if (null == purchaseData) {
                            ToyLog.d("In consumeProduct, purchase object not exist. Already consumed");
                            if (null != callback) {
                                callback.onFailed(Constants.ErrorCode.BillingVendorItemNotOwned);
                            }
                        } else {
                            vendorConsume(purchaseData, callback);
                        }
                    }
                }
            });
        }
    }

    /**
     * Consumes one owned purchase, mapping the vendor error callbacks the same way the other
     * listeners here do; a synchronous exception while starting the call becomes UnknownError.
     */
    private void vendorConsume(PurchaseData purchase, final IABConsumeCallback callback) {
        try {
            purchaseClient.consumeAsync(IAP_API_VERSION, purchase, new PurchaseClient.ConsumeListener() {
                @Override
                public void onSuccess(PurchaseData consumedPurchase) {
                    if (callback != null) {
                        ToyLog.d("consume finished");
                        callback.onSuccess();
                    }
                }

                @Override
                public void onError(IapResult iapResult) {
                    if (callback != null) {
                        Constants.ErrorCode errorCode = convertVendorCodeToErrorCode.convertCode(iapResult.getCode());

                        callback.onFailed(errorCode);
                    }
                }

                @Override
                public void onErrorRemoteException() {
                    if (callback != null) {
                        callback.onFailed(Constants.ErrorCode.StoreInitializeFailError);
                    }
                }

                @Override
                public void onErrorSecurityException() {
                    if (callback != null) {
                        callback.onFailed(Constants.ErrorCode.BillingSecurityError);
                    }
                }

                @Override
                public void onErrorNeedUpdateException() {
                    if (callback != null) {
                        callback.onFailed(Constants.ErrorCode.StoreNeedToUpdateError);
                    }
                }
            });
        } catch (Exception e) {
            ToyLog.e("Error consuming purchase:" + purchase + "  exception:" + e.toString());

            if (callback != null) {
                callback.onFailed(Constants.ErrorCode.UnknownError);
            }
        }
    }

    /**
     * Failure paths return an empty list together with an error code, and success returns the
     * converted list with a null error. Unlike checkPurchasableProduct, no id matching is done, so
     * the list holds whatever products OneStore returns for the requested ids.
     */
    @Override
    public void requestProductDetails(final List<String> cpItemIdList, final IABProductDetailsCallback callback) {
        ToyLog.d("[requestProductDetail] productIds" + cpItemIdList + "  callback:" + callback);

        if (isNotReadyVendor()) {
            if (callback != null) {
                callback.onResult(new ArrayList<ProductInterface>(), Constants.ErrorCode.BillingIabNotInitializedError);
            }
        } else if (null == cpItemIdList || cpItemIdList.size() < 1) {
            if (callback != null) {
                callback.onResult(new ArrayList<ProductInterface>(), Constants.ErrorCode.BillingParameterInvalidError);
            }
        } else {
            try {
                // The ids are copied into a new ArrayList, the same list type built for the
                // single-id query in checkPurchasableProduct.
                purchaseClient.queryProductsAsync(IAP_API_VERSION, new ArrayList<>(cpItemIdList), IapEnum.ProductType.IN_APP.getType(), new PurchaseClient.QueryProductsListener() {
                    @Override
                    public void onSuccess(List<ProductDetail> queryInventoryList) {
                        ToyLog.d("queryProductsAsync result list count:" + queryInventoryList.size());

                        if (callback != null) {
                            ArrayList<ProductInterface> productInterfaceList = new ArrayList<ProductInterface>();
                            for (int i = 0; i < queryInventoryList.size(); i++) {
                                ProductInterface productInterface = new OneStoreProductDetails(queryInventoryList.get(i));
                                productInterfaceList.add(productInterface);
                            }
                            callback.onResult(productInterfaceList, null);
                        }
                    }

                    @Override
                    public void onError(IapResult iapResult) {
                        if (callback != null) {
                            Constants.ErrorCode errorCode = convertVendorCodeToErrorCode.convertCode(iapResult.getCode());
                            callback.onResult(new ArrayList<ProductInterface>(), errorCode);
                        }
                    }

                    @Override
                    public void onErrorRemoteException() {
                        if (callback != null) {
                            callback.onResult(new ArrayList<ProductInterface>(), Constants.ErrorCode.StoreInitializeFailError);
                        }
                    }

                    @Override
                    public void onErrorSecurityException() {
                        if (callback != null) {
                            callback.onResult(new ArrayList<ProductInterface>(), Constants.ErrorCode.BillingSecurityError);
                        }
                    }

                    @Override
                    public void onErrorNeedUpdateException() {
                        if (callback != null) {
                            callback.onResult(new ArrayList<ProductInterface>(), Constants.ErrorCode.StoreNeedToUpdateError);
                        }
                    }
                });
            } catch (Exception e) {
                ToyLog.e("In requestProductDetail, exception:" + e.toString());
                if (callback != null) {
                    callback.onResult(new ArrayList<ProductInterface>(), Constants.ErrorCode.UnknownError);
                }
            }
        }
    }


    /**
     * Lists owned in-app purchases. Every failure, including not being ready, is reported as an
     * empty list, so callers cannot tell an error from having no purchases.
     */
    @Override
    public void queryInventory(final IABQueryInventoryCallback callback) {
        ToyLog.d("[queryInventory]  callback:" + callback);
        if (isNotReadyVendor()) {
            if (callback != null) {
                callback.onResult(new ArrayList<PurchaseInterface>());
            }
        } else {
            // purchase 를 요청합니다.
            try {
                purchaseClient.queryPurchasesAsync(IAP_API_VERSION, IapEnum.ProductType.IN_APP.getType(), new PurchaseClient.QueryPurchaseListener() {
                    @Override
                    public void onSuccess(List<PurchaseData> purchaseList, String type) {
                        List<PurchaseInterface> purchaseInterfaceList = new ArrayList<PurchaseInterface>();
                        // Each purchase is wrapped separately, so one that fails to wrap is logged
                        // and left out while the rest are still returned.
                        for (PurchaseData purchase : purchaseList) {
                            ToyLog.d("queryInventory payment:" + purchase.toString());
                            try {
                                purchaseInterfaceList.add(new OneStorePurchase(purchase));
                            } catch (Exception e) {
                                ToyLog.d("[In QueryInventory], JsonException e:" + e.toString());
                            }
                        }
                        if (callback != null) {
                            callback.onResult(purchaseInterfaceList);
                        }
                    }

                    @Override
                    public void onError(IapResult iapResult) {
                        if (callback != null) {
                            callback.onResult(new ArrayList<PurchaseInterface>());
                        }
                    }

                    @Override
                    public void onErrorRemoteException() {
                        if (callback != null) {
                            callback.onResult(new ArrayList<PurchaseInterface>());
                        }
                    }

                    @Override
                    public void onErrorSecurityException() {
                        if (callback != null) {
                            callback.onResult(new ArrayList<PurchaseInterface>());
                        }
                    }

                    @Override
                    public void onErrorNeedUpdateException() {
                        if (callback != null) {
                            callback.onResult(new ArrayList<PurchaseInterface>());
                        }
                    }
                });
            } catch (Exception e) {
                ToyLog.e("In OneStore, failed to queryPurchasesAsync.  exception:" + e.toString());
                if (callback != null) {
                    callback.onResult(new ArrayList<PurchaseInterface>());
                }
            }
        }
    }

    @Override
    public boolean isNotReadyVendor() {
        // Example: right after initPurchaseClient connects, purchaseClient is set but
        // isBillingSupport is still false, so this returns true until the support check succeeds.
        return !isReadyVendor();
    }

    @Override
    public boolean isReadyVendor() {
        return null != purchaseClient && isBillingSupport;
    }

    /**
     * Returns true on every path. For REQUEST_CODE_BILLING, an OK result hands the intent to
     * handlePurchaseData, and a false return or a non-OK result code is reported to
     * purchaseFlowListener as a user cancel. When the vendor is not ready it returns without
     * notifying anyone.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        ToyLog.d("[handleActivityResult]  requestCode:" + requestCode + "  resultCode:" + resultCode + "  intent:" + data);
        if (isNotReadyVendor()) {
            return true;
        }

        if (requestCode == REQUEST_CODE_BILLING) {
            if (resultCode == Activity.RESULT_OK) {
                if (!purchaseClient.handlePurchaseData(data)) {
                    if (null != purchaseFlowListener) {
                        // Trace: RESULT_USER_CANCELED goes through onError, getCode and
                        // convertCode, arriving at the stored purchase callback as
                        // BillingVendorPurchaseUserCancel.
                        purchaseFlowListener.onError(IapResult.RESULT_USER_CANCELED);
                    }
                    ToyLog.d("onActivityResult handlePurchaseData false");
                }
            } else {
                if (null != purchaseFlowListener) {
                    purchaseFlowListener.onError(IapResult.RESULT_USER_CANCELED);
                }
                ToyLog.d("onActivityResult user canceled");
            }
            return true;
        } else {
            ToyLog.e("In handleActivityResult, IAB not initialized");
        }

        return true;
    }

    /**
     * Terminates the client only when ready, so a client that connected but failed the support
     * check is not terminated. Neither purchaseClient nor isBillingSupport is reset, so
     * isReadyVendor stays true afterwards and a later initializeIAB takes its immediate-success
     * path.
     */
    @Override
    public void dispose() {
        ToyLog.d("[dispose]");

        if (isNotReadyVendor()) {
            ToyLog.d("PurchaseClient is not initialized");
        } else {
            purchaseClient.terminate();
        }
    }

    /**
     * Returns the text before the first comma: "abc,def" gives "abc", a string with no comma comes
     * back whole, and null gives null. For "," alone, split drops trailing empty strings and
     * returns an empty array, so index 0 throws, the catch logs it and "" is returned.
     */
    @Override
    public String getStampIdFromDeveloperPayload(final String in_cyorpto_signature_payload) {
        if (null == in_cyorpto_signature_payload) {
            return null;
        }
        String tempStampId = "";
        try {
            tempStampId = in_cyorpto_signature_payload.split(",")[0];
        } catch (Exception e) {
            ToyLog.d("In getStampIdFromDeveloperPayload, exception:" + e.toString());
        }
        return tempStampId;
    }
}
