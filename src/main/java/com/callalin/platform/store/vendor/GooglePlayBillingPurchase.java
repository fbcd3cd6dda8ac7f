package com.callalin.platform.store.vendor;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.internal.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Play Billing Library purchase. The stamp id travels as the purchase's profile identifier; the
 * developer payload is built from it as the store expects (Base64 of JSON with stamp_id, or
 * subscription_id for a subscription). The purchase id is the purchase token.
 */
public class GooglePlayBillingPurchase implements PurchaseInterface {
    private final String skuType;
    private final Purchase purchase;

    public GooglePlayBillingPurchase(String skuType, Purchase purchase) {
        this.skuType = skuType;
        this.purchase = purchase;
    }

    @Override
    public String getOrderId() {
        return purchase.getOrderId();
    }

    /**
     * Null when the purchase has no account identifiers.
     */
    public String getObfuscatedAccountId() {
        AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
        return identifiers == null ? null : identifiers.getObfuscatedAccountId();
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
        return skuType;
    }

    @Override
    public long getPurchaseTime() {
        return purchase.getPurchaseTime();
    }

    /**
     * Null for a purchase that carries no stamp (made outside the app).
     */
    @Override
    public String getDeveloperPayload() {
        AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
        // The stamp id travels as the profile identifier, so a purchase without one carries no
        // stamp.
        String stampId = identifiers == null ? null : identifiers.getObfuscatedProfileId();
        if (Utility.isNullOrEmpty(stampId)) {
            return null;
        }
        try {
            // Subscriptions carry the id as subscription_id, other products as stamp_id. Stamp id
            // s1 gives Base64 of {"stamp_id":"s1"}.
            String key = BillingClient.SkuType.SUBS.equals(skuType) ? "subscription_id" : "stamp_id";
            return Utility.base64EncodeStr(new JSONObject().put(key, stampId).toString());
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String getPurchaseId() {
        // The purchase token serves as both purchase id and token, so a consume by token receives
        // it.
        return purchase.getPurchaseToken();
    }

    @Override
    public int getPurchaseState() {
        // The library's purchase state constant, passed on unchanged.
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
        return purchase.getPurchaseToken();
    }

    /**
     * The receipt the store server verifies: Base64 of JSON with the order, product, token and
     * the market's own receipt and signature. Null if it cannot be built.
     */
    @Override
    public String getPurchaseData() {
        try {
            JSONObject receipt = new JSONObject();
            receipt.put("order_id", getOrderId());
            receipt.put("product_id", getProductId());
            receipt.put("item_type", skuType);
            receipt.put("purchase_token", getToken());
            // The market's receipt and signature are nested as plain strings inside this JSON.
            receipt.put("receipt", getOriginalJson());
            receipt.put("signature", getSignature());
            // A null getter leaves its key out, since JSONObject.put with a null value removes the
            // key.
            return Utility.base64EncodeStr(receipt.toString());
        } catch (JSONException e) {
            ToyLog.e("getPurchaseData exception:" + e);
            return null;
        }
    }

    @Override
    public boolean isAutoRenewing() {
        return purchase.isAutoRenewing();
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = Utility.toJSONObject(purchase.getOriginalJson());
        // An empty object rather than null when the original JSON does not parse.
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
