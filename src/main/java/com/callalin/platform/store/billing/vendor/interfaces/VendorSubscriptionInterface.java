package com.callalin.platform.store.billing.vendor.interfaces;

import android.app.Activity;

/**
 * A vendor that sells subscriptions: acknowledges them, lists the ones not yet acknowledged, and
 * opens the market's own subscription and payment-method pages.
 */
public interface VendorSubscriptionInterface {
    /**
     * Takes a purchase token and answers through the consume callback type, as consumeProduct
     * does.
     */
    void acknowledgePurchase(String purchaseToken, VendorInterface.IABConsumeCallback callback);

    void querySubscriptionPurchase(VendorInterface.IABQueryPurchasesCallback callback);

    void openSubscriptionManagement(Activity activity, String productId);

    void openPaymentMethodsManagement(Activity activity);
}
