package com.callalin.platform.store.vendor;

import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.vendor.util.SkuDetails;

import org.json.JSONObject;

/**
 * A product of the legacy in-app billing (IabHelper).
 */
public class GoogleStoreProductDetails implements ProductInterface {
    private final SkuDetails skuDetails;

    /**
     * Every getter forwards to skuDetails unchanged, with no null check, so a null skuDetails
     * fails on the first call rather than here.
     */
    public GoogleStoreProductDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    @Override
    public String getProductId() {
        return skuDetails.getSku();
    }

    @Override
    public String getType() {
        return skuDetails.getType();
    }

    @Override
    public String getPrice() {
        return skuDetails.getPrice();
    }

    @Override
    public long getPriceAmountMicros() {
        return skuDetails.getPriceAmountMicros();
    }

    @Override
    public String getPriceCurrencyCode() {
        return skuDetails.getPriceCurrencyCode();
    }

    @Override
    public String getTitle() {
        return skuDetails.getTitle();
    }

    @Override
    public String getDescription() {
        return skuDetails.getDescription();
    }

    @Override
    public JSONObject toJson() {
        return skuDetails.toJson();
    }

    @Override
    public String toString() {
        return skuDetails.toString();
    }
}
