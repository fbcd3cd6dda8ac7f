/*
 * Wraps a store SDK PurchaseData in the common PurchaseInterface, reading order id, package,
 * product id, time, payload, state, signature and the raw purchase string from it. Item type,
 * purchase id and token are not taken from the SDK data and come back empty, and auto-renewal is
 * always false. getPurchaseData packs the order id, product id, payload and raw string into a JSON
 * object and base64-encodes it, while toJson gives those fields plus signature, package, time and
 * state without encoding.
 */
package com.callalin.platform.store.vendor;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.internal.Utility;
import com.onestore.iap.api.PurchaseData;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStorePurchase implements PurchaseInterface {
    private static final String TAG = "com.callalin.platform.store.vendor.OneStorePurchase";

    private PurchaseData purchaseData;

    public OneStorePurchase(PurchaseData purchaseData) {
        this.purchaseData = purchaseData;
    }

    @Override
    public String getOrderId() {
        // The order id is the SDK's purchase id, while getPurchaseId in this class returns an
        // empty value.
        return purchaseData.getPurchaseId();
    }

    @Override
    public String getPackageName() {
        return purchaseData.getPackageName();
    }

    @Override
    public String getProductId() {
        return purchaseData.getProductId();
    }

    @Override
    public String getItemType() {
        return "";
    }

    @Override
    public long getPurchaseTime() {
        return purchaseData.getPurchaseTime();
    }

    @Override
    public String getDeveloperPayload() {
        return purchaseData.getDeveloperPayload();
    }

    @Override
    public String getPurchaseId() {
        return "";
    }

    @Override
    public int getPurchaseState() {
        return purchaseData.getPurchaseState();
    }

    @Override
    public String getSignature() {
        return purchaseData.getSignature();
    }

    @Override
    public String getOriginalJson() {
        // The SDK's purchase data string serves as the receipt in both getPurchaseData and toJson.
        return purchaseData.getPurchaseData();
    }

    @Override
    public String getToken() {
        return "";
    }

    @Override
    public String getPurchaseData() {
        // Any failure while building or encoding yields null, so callers have to check for it.
        try {
            JSONObject nexonReceipt = new JSONObject();
            nexonReceipt.put("order_id", getOrderId());
            nexonReceipt.put("product_id", getProductId());
            nexonReceipt.put("payload", getDeveloperPayload());
            nexonReceipt.put("receipt", getOriginalJson());
            return Utility.base64EncodeStr(nexonReceipt.toString());
        } catch (Exception e) {
            e.printStackTrace();
            ToyLog.e("getPurchaseData exception:" + e.toString());
        }

        return null;
    }

    @Override
    public boolean isAutoRenewing() {
        return false;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("orderId", getOrderId());
            jsonObject.put("productId", getProductId());
            jsonObject.put("signature", getSignature());
            jsonObject.put("receipt", getOriginalJson());
            jsonObject.put("packageName", getPackageName());
            jsonObject.put("purchaseTime", getPurchaseTime());
            jsonObject.put("purchaseState", getPurchaseState());
            jsonObject.put("payload", getDeveloperPayload());
            jsonObject.put("isAutoRenewing", isAutoRenewing());
        } catch (JSONException e) {
            e.printStackTrace();
            // An empty object replaces a partly filled one when a JSONException occurs.
            return new JSONObject();
        }

        return jsonObject;
    }

    /**
     * Not part of the interface, so it is reachable only through this concrete type.
     */
    public int getRecurringState() {
        return purchaseData.getRecurringState();
    }

    @Override
    public Object getOriginPurchaseObject() {
        // Hands back the wrapped SDK object itself; callers must cast it to PurchaseData to use
        // it.
        return purchaseData;
    }
}
