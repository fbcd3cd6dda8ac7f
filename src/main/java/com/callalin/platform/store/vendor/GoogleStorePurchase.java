package com.callalin.platform.store.vendor;

import com.callalin.platform.store.billing.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.vendor.util.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase of the legacy in-app billing (IabHelper). Its purchase id is the purchase token.
 */
public class GoogleStorePurchase implements PurchaseInterface {
    private final Purchase purchase;
    private final String purchaseData;

    /**
     * Throws when the receipt the store server verifies cannot be built.
     */
    public GoogleStorePurchase(Purchase purchase) throws JSONException {
        this.purchase = purchase;
        // org.json's put removes a key whose value is null, so a purchase with no order id or no
        // signature gives a receipt without that key.
        JSONObject receipt = new JSONObject();
        receipt.put("order_id", purchase.getOrderId());
        receipt.put("product_id", purchase.getSku());
        receipt.put("item_type", purchase.getItemType());
        receipt.put("purchase_token", purchase.getToken());
        // The market's JSON goes in as the original string, not as a nested object, because the
        // signature covers that exact text.
        receipt.put("receipt", purchase.getOriginalJson());
        receipt.put("signature", purchase.getSignature());
        // Built once here, so a receipt that cannot be made fails the constructor and never
        // getPurchaseData.
        this.purchaseData = Utility.base64EncodeStr(receipt.toString());
    }

    @Override
    public String getOrderId() {
        return purchase.getOrderId();
    }

    @Override
    public String getPackageName() {
        return purchase.getPackageName();
    }

    @Override
    public String getProductId() {
        return purchase.getSku();
    }

    @Override
    public String getItemType() {
        return purchase.getItemType();
    }

    @Override
    public long getPurchaseTime() {
        return purchase.getPurchaseTime();
    }

    @Override
    public String getDeveloperPayload() {
        return purchase.getDeveloperPayload();
    }

    @Override
    public String getPurchaseId() {
        return purchase.getToken();
    }

    @Override
    public int getPurchaseState() {
        return purchase.getPurchaseState();
    }

    @Override
    public String getSignature() {
        return purchase.getSignature();
    }

    @Override
    public String getOriginalJson() {
        return purchase.getOriginalJson();
    }

    @Override
    public String getToken() {
        return purchase.getToken();
    }

    /** Base64 of JSON with the order, product, token and the market's own receipt and signature. */
    @Override
    public String getPurchaseData() {
        return purchaseData;
    }

    @Override
    public boolean isAutoRenewing() {
        return purchase.isAutoRenewing();
    }

    @Override
    public JSONObject toJson() {
        // When Utility cannot turn the original JSON into an object, an empty object is returned,
        // never null.
        JSONObject json = Utility.toJSONObject(purchase.getOriginalJson());
        return json != null ? json : new JSONObject();
    }

    @Override
    public Object getOriginPurchaseObject() {
        return purchase;
    }

    @Override
    public String toString() {
        return purchase.toString();
    }
}
