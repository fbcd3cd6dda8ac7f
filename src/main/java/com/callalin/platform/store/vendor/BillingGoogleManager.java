/*
 * Adapts a helper-based Google in-app billing client to the store's vendor interface. Each helper
 * callback or thrown exception becomes either a wrapped product or purchase, or an ErrorCode for
 * the caller. initializeIAB creates the one IabHelper and runs its setup, and every other
 * operation first checks isReadyVendor, so setup has to finish before products, purchases,
 * consumption or inventory can be requested. The helper rejects overlapping async work with
 * IabAsyncInProgressException, which each method reports as BillingIabInProgressError. Consumption
 * is a two-step chain: an owned-purchase query finds the purchase, then the helper consumes it,
 * while purchase results return through handleActivityResult, matched by the request code used at
 * launch.
 */
package com.callalin.platform.store.vendor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.Constants.ErrorCode;
import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.billing.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.vendor.util.IabHelper;
import com.callalin.platform.store.vendor.util.IabResult;
import com.callalin.platform.store.vendor.util.Inventory;
import com.callalin.platform.store.vendor.util.Purchase;
import com.callalin.platform.store.vendor.util.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import static com.callalin.platform.store.billing.Constants.ErrorCode.*;

/**
 * One instance owns at most one live helper; once setup completes, calling initializeIAB again
 * reuses it instead of building a new one.
 */
public class BillingGoogleManager implements VendorInterface {

    /**
     * Not read anywhere in this class; log lines go through ToyLog without it.
     */
    private static final String TAG = "com.callalin.platform.store.vendor.BillingGoogleManager";
    // request code for the purchase flow
    public static final int REQUEST_CODE_BILLING = 10248;
    /**
     * Null until initIabHelper runs, which isReadyVendor treats as not ready; each initIabHelper
     * call replaces it with a new helper.
     */
    private IabHelper iabHelper;

    /**
     * Returned by getStoreType to identify this vendor to the store layer.
     */
    private static final String MARKET_TYPE = "gps";
    // @formatter:off

    // Maps Google billing response codes to store error codes
    private ErrorCode.ConvertVendorCodeToErrorCode convertVendorCodeToErrorCode =
            new ErrorCode.ConvertVendorCodeToErrorCode() {
                @Override
                public ErrorCode convertCode(int vendorErrorCode) {
                    // Only failure responses reach this switch in this class. Code 6 and any value
                    // outside 1 to 8, negative ones included, all become the generic
                    // BillingVendorError, while for example a response of 1 becomes
                    // BillingVendorPurchaseUserCancel.
                    switch (vendorErrorCode) {
                        case 1:
                            return  BillingVendorPurchaseUserCancel;
                        case 2:
                            return  BillingVendorServiceUnavailableError;
                        case 3:
                            return  BillingVendorUnavailableError;
                        case 4:
                            return  BillingVendorItemUnavailableError;
                        case 5:
                            return  BillingVendorDeveloperError;
                        case 6:
                            return BillingVendorError;
                        case 7:
                            return BillingItemNotVendorConsumedError;
                        case 8:
                            return BillingVendorItemNotOwned;
                        default:
                            return BillingVendorError;
                    }
                }
            };
    // @formatter:on

    public BillingGoogleManager() {
    }

    //Vendor Intialize
    private VendorInterface.IABInitCallback iabInitCallback = null;

    @Override
    public void initializeIAB(Context context, String key, final VendorInterface.IABInitCallback callback) {
        ToyLog.d("Process initializeIAB, context:" + context + "  clientId:" + key + "  callback:" + callback);

        // An already set-up helper means a repeat call succeeds at once, without checking the key
        // or rebuilding the helper.
        if (isReadyVendor()) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        // The key is only checked for being null or empty, and that check fails before any helper
        // is created; with a null callback the call simply returns.
        if (Utility.isNullOrEmpty(key)) {
            if (callback != null) {
                ErrorCode errorCode = ErrorCode.StoreInitializeFailError;
                callback.onFailedToRequest(errorCode.getValue(), errorCode.getMessage());
                ToyLog.d("Parameter is invalid. clientId:" + key);
            }
            return;
        }

        initIabHelper(context, callback);
    }

    /**
     * Answers asynchronously with either product details or an error, never both. A null callback
     * makes the call do nothing, since there would be nowhere to report.
     */
    @Override
    public void checkPurchasableProduct(final String productId, final VendorInterface.IABPurchasableProductCallback callback) {
        if (callback == null) {
            ToyLog.d("param callback is null!!");
            return;
        }

        if (isNotReadyVendor()) {
            callback.onResult(null, ErrorCode.BillingIabNotInitializedError);
            return;
        }

        if (Utility.isNullOrEmpty(productId)) {
            ToyLog.d("In checkPurchasableProduct, productId parameter is invalid. productId:" + productId);
            callback.onResult(null, ErrorCode.BillingParameterInvalidError);
            return;
        }

        try {
            // The helper is asked for details of this single id only.
            List<String> moreSkusList = Arrays.asList(new String[]{productId});
            iabHelper.queryInventoryAsync(true, moreSkusList, null, new IabHelper.QueryInventoryFinishedListener() {

                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    // The IabResult is not consulted here: a missing inventory or details map is
                    // reported as an account problem, and an inventory that lacks this id is
                    // reported as item unavailable.
                    if (inventory != null && inventory.getAllSkuDetails() != null) {
                        SkuDetails details = inventory.getSkuDetails(productId);
                        ToyLog.d("purchasable skuDetails:" + details);
                        if (details != null) {
                            GoogleStoreProductDetails storeProductDetails = new GoogleStoreProductDetails(details);
                            callback.onResult(storeProductDetails, null);
                        }
                        else {
                            callback.onResult(null, ErrorCode.BillingVendorItemUnavailableError);
                        }
                    }
                    else {
                        callback.onResult(null, ErrorCode.BillingVendorAccountInvalidError);
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            // Thrown at call time when another helper operation has not finished, so the listener
            // never runs and the error is reported here instead.
            ToyLog.e("In checkPurchasableProduct, Another async operation in progress. " + e.toString());
            if (callback != null) {
                callback.onResult(null, ErrorCode.BillingIabInProgressError);
            }
        } catch (Exception e) {
            ToyLog.e("In checkPurchasableProduct, exception:" + e.toString());
            if (callback != null) {
                callback.onResult(null, UnknownError);
            }
        }
    }

    /**
     * Launches the helper's purchase flow on the given activity. Results of that flow come back
     * into this class through handleActivityResult, which hands them to the helper, and from there
     * the listener below answers the callback.
     */
    @Override
    public void purchaseProduct(final Activity activity, String productId, String payload, final String nexonUserId, final VendorInterface.IABPurchaseCallback callback) {
        ToyLog.d("[purchaseProduct] productId:" + productId + "  payload:" + payload + " activity:" + activity + "   callback:" + callback);
        if (isNotReadyVendor()) {
            if (callback != null) {
                callback.onFailed(BillingIabNotInitializedError);
            }
            return;
        }

        // Both a product id and an activity are required; either missing gives
        // BillingParameterInvalidError before the helper is touched.
        if (Utility.isNullOrEmpty(productId) || activity == null) {
            if (callback != null) {
                callback.onFailed(BillingParameterInvalidError);
            }
            return;
        }

        // The user id travels to the helper in this bundle under the accountId key, next to the
        // payload; a null id is stored as is.
        Bundle bundle = new Bundle();
        bundle.putString("accountId", nexonUserId);

        try {
            //Set Intent Extra Data
            iabHelper.launchPurchaseFlow(activity, productId, REQUEST_CODE_BILLING, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase payment) {
                    ToyLog.d("onIabPurchaseFinished  result:" + result.toString() + "  payment:" + payment);

                    // Failures go through the same converter as setup and consume, so for example
                    // a response of 7 reaches the caller as BillingItemNotVendorConsumedError.
                    if (result.isFailure()) {
                        int vendorErrorCode = result.getResponse();

                        ErrorCode errorCode = convertVendorCodeToErrorCode.convertCode(vendorErrorCode);

                        if (callback != null) {
                            callback.onFailed(errorCode);
                        }
                    }
                    else {
                        ToyLog.d("Vendor Purchase successful");
                        // Wrapping the helper's Purchase can throw, and that is reported as
                        // InternalParseError instead of a success carrying an unusable purchase.
                        try {
                            PurchaseInterface purchase = new GoogleStorePurchase(payment);
                            if (callback != null) {
                                callback.onSuccess(purchase);
                            }
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onFailed(InternalParseError);
                            }
                        }
                    }
                }
            }, payload, bundle);
        } catch (IabHelper.IabAsyncInProgressException e) {
            ToyLog.e("In purchaseProduct, Another async operation in progress." + e.toString());
            if (callback != null) {
                callback.onFailed(BillingIabInProgressError);
            }
        } catch (Exception e) {
            ToyLog.e("In purchaseProduct exception:" + e.toString());
            if (callback != null) {
                callback.onFailed(UnknownError);
            }
        }
    }

    /**
     * Stores the callback in the field so the asynchronous setup listener can answer it; that
     * listener clears the field after answering once.
     */
    private void initIabHelper(Context context, final VendorInterface.IABInitCallback iabInitCallback) {
        this.iabInitCallback = iabInitCallback;

        try {
            // Replaces any earlier helper, so readiness from here on depends on this new helper
            // finishing setup.
            iabHelper = new IabHelper(context, null);

            // Initialize Google InApp Billing
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    ToyLog.d("In initIabHelper, iabInitCallback : " + BillingGoogleManager.this.iabInitCallback);
                    // The listener reads the field, not the parameter, so it answers whichever
                    // callback is stored when setup finishes.
                    if (BillingGoogleManager.this.iabInitCallback != null) {
                        if (result.isFailure()) {
                            int vendorErrorCode = result.getResponse();
                            ErrorCode errorCode = convertVendorCodeToErrorCode.convertCode(vendorErrorCode);
                            BillingGoogleManager.this.iabInitCallback.onFailedToRequest(errorCode.getValue(), errorCode.getMessage());
                        }
                        else {
                            BillingGoogleManager.this.iabInitCallback.onSuccess();
                        }

                        // Cleared after the first answer so the same callback is never notified
                        // twice.
                        BillingGoogleManager.this.iabInitCallback = null;
                    }
                }
            });
        } catch (Exception e) {
            // If building the helper or starting setup throws, the failure is reported straight to
            // the parameter callback as BillingVendorError.
            ToyLog.e("In initIabHelper exception:" + e.toString());
            if (iabInitCallback != null) {
                ErrorCode errorCode = BillingVendorError;
                iabInitCallback.onFailedToRequest(errorCode.getValue(), errorCode.getMessage());
            }
        }
    }

    /**
     * Consuming needs the helper's own Purchase object, so owned purchases are queried first and
     * the matching one is taken from its wrapper's origin object.
     */
    @Override
    public void consumeProduct(final String productId, final String payload, final VendorInterface.IABConsumeCallback callback) {
        ToyLog.d("[consumeProduct] productId:" + productId + "  callback:" + callback);
        if (isNotReadyVendor()) {
            if (callback != null) {
                callback.onFailed(BillingIabNotInitializedError);
            }
            return;
        }

        if (Utility.isNullOrEmpty(productId)) {
            if (callback != null) {
                callback.onFailed(BillingParameterInvalidError);
            }
            return;
        }

        queryInventory(new VendorInterface.IABQueryInventoryCallback() {
            @Override
            public void onResult(List<PurchaseInterface> queryInven) {
                ToyLog.d("In consumeProduct, queryInven result:" + queryInven.toString());
                // queryInventory answers every failure with an empty list, so an empty list here
                // covers both owning nothing and a failed query; both become
                // BillingVendorItemNotOwned.
                if (queryInven == null || queryInven.isEmpty()) { //Not Exists
                    if (callback != null) {
                        callback.onFailed(BillingVendorItemNotOwned);
                    }
                    return;
                }

                Purchase restoreMyPurchasObj = null;
                // Only the first purchase whose id matches is consumed. The cast relies on
                // queryInventory building each wrapper around the helper's Purchase.
                for (PurchaseInterface purchase : queryInven) {
                    ToyLog.d("In consumeProduct, productId:" + productId + ", restoreProductId:" + purchase.getProductId());

                    if (productId.equals(purchase.getProductId())) {
                        restoreMyPurchasObj = (Purchase) purchase.getOriginPurchaseObject();
                        break;
                    }
                }

                if (restoreMyPurchasObj == null) {
                    ToyLog.d("In consumeProduct, purchase object not exist. Already consumed");
                    if (callback != null) {
                        callback.onFailed(BillingVendorItemNotOwned);
                    }
                    return;
                }

                vendorConsume(restoreMyPurchasObj, callback);
            }
        });
    }

    /**
     * Reports success only when the helper's consume listener sees a non-failure result; failures
     * are mapped through the vendor code converter.
     */
    private void vendorConsume(final Purchase purchase, final VendorInterface.IABConsumeCallback callback) {
        try {
            iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    if (result.isFailure()) {
                        ToyLog.d("consume failed. result:" + result.toString());
                        if (callback != null) {
                            ErrorCode errorCode = convertVendorCodeToErrorCode.convertCode(result.getResponse());
                            callback.onFailed(errorCode);
                        }
                    }
                    else {
                        ToyLog.d("consume finished");
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            ToyLog.e("Error consuming purchase:" + purchase + " Another async operation in progress.");
            if (callback != null) {
                callback.onFailed(BillingIabInProgressError);
            }
        } catch (Exception e) {
            ToyLog.e("Error consuming purchase:" + purchase + "  exception:" + e.toString());
            if (callback != null) {
                callback.onFailed(UnknownError);
            }
        }
        catch (Error e) {
            // Errors as well as exceptions are caught, so the callback still gets UnknownError.
            ToyLog.e("Error consuming purchase:" + purchase + "  error:" + e.toString());
            if (callback != null) {
                callback.onFailed(UnknownError);
            }
        }
    }

    /**
     * Each answer carries a list, and the list is empty whenever an error is given.
     */
    @Override
    public void requestProductDetails(final List<String> productIds, final IABProductDetailsCallback callback) {

        ToyLog.d("[requestProductDetail] productIds" + productIds + "  callback:" + callback);
        if (isNotReadyVendor()) {
            if(callback != null){
                callback.onResult(new ArrayList<ProductInterface>(), BillingIabNotInitializedError);
            }
            return;
        }

        // A null or empty id list is rejected before any helper call.
        if (productIds == null || productIds.size() < 1) {
            callback.onResult(new ArrayList<ProductInterface>(), BillingParameterInvalidError);
            return;
        }

        try {
            iabHelper.queryInventoryAsync(true, productIds, null, new IabHelper.QueryInventoryFinishedListener() {

                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    if (inventory == null || inventory.getAllSkuDetails() == null) {
                        ToyLog.d("In requestProductDetail, google account is invalid. relogin google account");
                        if (callback != null) {
                            callback.onResult(new ArrayList<ProductInterface>(), BillingVendorAccountInvalidError);
                        }
                        return;
                    }

                    if (callback != null) {
                        List<ProductInterface> productList = new ArrayList<>();
                        // Walking the requested ids keeps results in request order, and ids
                        // without details are dropped. For example, three ids with one unknown
                        // give a list of two and a null error.
                        for (int i = 0; i < productIds.size(); i++) {
                            SkuDetails skuDetails = inventory.getSkuDetails(productIds.get(i));

                            if (skuDetails != null) {
                                GoogleStoreProductDetails productDetails = new GoogleStoreProductDetails(skuDetails);
                                productList.add(productDetails);
                            }
                        }

                        ToyLog.d("queryInventory result list count:" + productList.size());
                        callback.onResult(productList, null);
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            ToyLog.e("In requestProductDetail, another IAB operation in progress" + e.toString());
            if (callback != null) {
                callback.onResult(new ArrayList<ProductInterface>(), BillingIabInProgressError);
            }
        } catch (Exception e) {
            ToyLog.e("In requestProductDetail, exception:" + e.toString());
            if (callback != null) {
                callback.onResult(new ArrayList<ProductInterface>(), UnknownError);
            }
        } catch (Error e) {
            ToyLog.e("In requestProductDetail, error:" + e.toString());
            if (callback != null) {
                callback.onResult(new ArrayList<ProductInterface>(), UnknownError);
            }
        }
    }

    /**
     * Reports owned purchases as wrappers and never passes an error. A not-ready helper, a failed
     * query and a thrown exception all look like an empty inventory to the caller.
     */
    @Override
    public void queryInventory(final VendorInterface.IABQueryInventoryCallback callback) {
        ToyLog.d("[queryInventory]  callback:" + callback);
        if (isNotReadyVendor()) {
            if (callback != null) {
                callback.onResult(new ArrayList<PurchaseInterface>());
            }
            return;
        }

        try {
            // Uses the helper's listener-only form, with no product ids named, unlike the product
            // lookups above.
            iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    if (result.isFailure()) {
                        ToyLog.d("Failed to query inventory: " + result.toString());
                        callback.onResult(new ArrayList<PurchaseInterface>());
                        return;
                    }

                    ToyLog.d("Query inventory was successful.");

                    List<Purchase> purchaseList = inventory.getAllPurchases();
                    List<PurchaseInterface> queryInven = new ArrayList<PurchaseInterface>();

                    for (Purchase purchase : purchaseList) {
                        ToyLog.d("queryInventory payment:" + purchase.toString());

                        // A purchase whose wrapping throws is logged and left out, so one bad
                        // entry does not fail the whole list.
                        try {
                            queryInven.add(new GoogleStorePurchase(purchase));
                        } catch (Exception e) {
                            ToyLog.d("[In QueryInventory], JsonException e:" + e.toString());
                        }
                    }

                    if (callback != null) {
                        callback.onResult(queryInven);
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            ToyLog.e("In Iabhelper.startSetup, failed to query inventory. Another async operation in progress. e:" + e.toString());
            if (callback != null) {
                callback.onResult(new ArrayList<PurchaseInterface>());
            }
        } catch (Exception e) {
            ToyLog.e("In Iabhelper.startSetup, failed to query inventory.  exception:" + e.toString());
            if (callback != null) {
                callback.onResult(new ArrayList<PurchaseInterface>());
            }
        } catch (Error e) {
            ToyLog.e("In Iabhelper.startSetup, failed to query inventory.  error:" + e.toString());
            if (callback != null) {
                callback.onResult(new ArrayList<PurchaseInterface>());
            }
        }
    }

    @Override
    public boolean isNotReadyVendor() {
        return !isReadyVendor();
    }

    @Override
    public boolean isReadyVendor() {
        // Ready means a helper exists and has finished setup. It is false before initializeIAB and
        // while setup is still running.
        return iabHelper != null && iabHelper.isCompleteSetup();
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes return true without reaching the helper.
        if (requestCode != REQUEST_CODE_BILLING) {
            return true;
        }

        ToyLog.d("[handleActivityResult]  requestCode:" + requestCode + "  resultCode:" + resultCode + "  intent:" + data);

        // When the helper is not ready, the result is logged and dropped and true is returned.
        if (isReadyVendor()) {
            return iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
        else {
            ToyLog.e("In handleActivityResult, IAB not initialized");
            return true;
        }
    }

    @Override
    public void dispose() {
        ToyLog.d("[dispose]");
        // Disposal is skipped when setup never completed; the helper reference stays set either
        // way.
        if (isNotReadyVendor()) {
            return;
        }
        iabHelper.disposeWhenFinished();
    }

    /**
     * Expects base64 text of a JSON object. A payload decoding to {"stamp_id":"s1"} yields s1,
     * while a null payload, bad encoding, non-JSON text or a missing stamp_id key all give null.
     */
    @Override
    public String getStampIdFromDeveloperPayload(String developerPayload) {

        if (developerPayload == null) {
            return null;
        }

        try {
            String decodeString = Utility.base64DecodeStr(developerPayload);
            JSONObject jsonPayload = new JSONObject(decodeString);
            return jsonPayload.getString("stamp_id");
        } catch (Exception e) {
            ToyLog.e("In getStampIdFromDeveloperPayload, exception:" + e.toString());
        }

        return null;
    }

    @Override
    public String getStoreType() {
        return MARKET_TYPE;
    }

}
