package com.callalin.platform.store.billing.vendor.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.callalin.platform.store.billing.Constants;

import java.util.List;

/**
 * A store vendor (the market's billing library). The store's two generations of vendors meet
 * here: older ones consume by product id and list owned purchases with queryInventory, newer ones
 * consume by purchase token and list them with queryPurchases. Each vendor implements one form of
 * each pair; the other form reaches it through the defaults below.
 */
public interface VendorInterface {

    interface IABInitCallback {
        void onSuccess();

        void onFailedToRequest(int errorCode, String errorMessage);
    }

    interface IABPurchasableProductCallback {
        void onResult(ProductInterface product, Constants.ErrorCode errorCode);
    }

    interface IABPurchaseCallback {
        void onSuccess(PurchaseInterface purchase);

        void onFailed(Constants.ErrorCode errorCode);
    }

    interface IABConsumeCallback {
        void onSuccess();

        void onFailed(Constants.ErrorCode errorCode);
    }

    interface IABProductDetailsCallback {
        void onResult(List<ProductInterface> products, Constants.ErrorCode errorCode);
    }

    interface IABQueryInventoryCallback {
        void onResult(List<PurchaseInterface> purchases);
    }

    interface IABQueryPurchasesCallback {
        void onResult(List<PurchaseInterface> purchases);
    }

    void initializeIAB(Context context, String key, IABInitCallback callback);

    void checkPurchasableProduct(String productId, IABPurchasableProductCallback callback);

    void purchaseProduct(Activity activity, String productId, String payload, String userId, IABPurchaseCallback callback);

    /**
     * Consumes the owned purchase of the product. Vendors that consume by token get the purchase
     * id, which is their token.
     */
    default void consumeProduct(String productId, String purchaseId, IABConsumeCallback callback) {
        // The product id is dropped and the token form decides. A vendor that consumes by product
        // id overrides this method instead.
        consumeProduct(purchaseId, callback);
    }

    /** Consumes the purchase with this token; vendors that consume by product id do not. */
    default void consumeProduct(String token, IABConsumeCallback callback) {
        // A null callback gets no answer. Otherwise the answer is always
        // BillingVendorFeatureNotSupported.
        if (callback != null) {
            callback.onFailed(Constants.ErrorCode.BillingVendorFeatureNotSupported);
        }
    }

    void requestProductDetails(List<String> productIds, IABProductDetailsCallback callback);

    /** The owned, not yet consumed purchases (a vendor implements this or queryPurchases). */
    default void queryInventory(final IABQueryInventoryCallback callback) {
        // A vendor must override one of queryInventory and queryPurchases. If it overrides
        // neither, the two defaults call each other without end.
        queryPurchases(new IABQueryPurchasesCallback() {
            @Override
            public void onResult(List<PurchaseInterface> purchases) {
                // callback is used without a null check, so callers must pass one.
                callback.onResult(purchases);
            }
        });
    }

    /** The owned, not yet consumed purchases (a vendor implements this or queryInventory). */
    default void queryPurchases(final IABQueryPurchasesCallback callback) {
        queryInventory(new IABQueryInventoryCallback() {
            @Override
            public void onResult(List<PurchaseInterface> purchases) {
                callback.onResult(purchases);
            }
        });
    }

    boolean isReadyVendor();

    boolean isNotReadyVendor();

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void dispose();

    String getStampIdFromDeveloperPayload(String developerPayload);

    String getStoreType();

    /** A purchase the store server never issued a stamp for (a promotion code, a gift). */
    default boolean isPromotionPurchase(PurchaseInterface purchase) {
        // purchase must not be null. A null or empty stamp id in its payload makes it a promotion.
        String stampId = getStampIdFromDeveloperPayload(purchase.getDeveloperPayload());
        return stampId == null || stampId.isEmpty();
    }
}
