/*
 * Holds one product-details JSON string. The constructor parses it once into final fields, the
 * getters return those fields, toString returns the raw string, and toJson builds a new object
 * from some of the fields. Lookups use opt* calls, so a missing key becomes an empty string or 0
 * instead of an error. Construction throws JSONException only when the string is not valid JSON.
 */
package com.callalin.platform.store.vendor.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String mItemType;
    private final String mSku;
    private final String mType;
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;
    private final String mTitle;
    private final String mDescription;
    private final String mRewardToken;
    private final String mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        // Sets the item type to "inapp".
        this("inapp", jsonSkuDetails);
    }

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        // The raw string is kept as given, so toString shows exactly what was parsed, including
        // keys that are not mapped to fields.
        mJson = jsonSkuDetails;

        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        // rewardToken has no getter of its own and is read only by isRewarded.
        mRewardToken = o.optString("rewardToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public boolean isRewarded() {
        // True only for a non-empty rewardToken; a missing key parses to "" and counts as not
        // rewarded.
        return !(mRewardToken == null || "".equals(mRewardToken));
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }

    /**
     * Writes seven of the parsed fields back under their original keys and leaves out rewardToken,
     * so the output can differ from the raw string. If any put fails, an empty object is returned
     * rather than a partial one.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("productId", this.getSku());
            jsonObject.put("type", this.getType());
            jsonObject.put("price", this.getPrice());
            jsonObject.put("price_amount_micros", this.getPriceAmountMicros());
            jsonObject.put("price_currency_code", this.getPriceCurrencyCode());
            jsonObject.put("title", this.getTitle());
            jsonObject.put("description", this.getDescription());
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }
}
