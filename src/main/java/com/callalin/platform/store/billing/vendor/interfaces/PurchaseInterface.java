package com.callalin.platform.store.billing.vendor.interfaces;

import org.json.JSONObject;

/**
 * A purchase as a vendor reports it. getPurchaseData is the receipt the store server verifies
 * (Base64 of JSON with at least product_id).
 */
public interface PurchaseInterface {
    String getOrderId();

    String getPackageName();

    String getProductId();

    String getItemType();

    long getPurchaseTime();

    String getDeveloperPayload();

    /**
     * For vendors that consume by token, this is that token (see VendorInterface.consumeProduct).
     */
    String getPurchaseId();

    int getPurchaseState();

    String getSignature();

    String getOriginalJson();

    String getToken();

    String getPurchaseData();

    boolean isAutoRenewing();

    JSONObject toJson();

    /**
     * The vendor library's own purchase object, for callers that need more than these getters.
     */
    Object getOriginPurchaseObject();
}
