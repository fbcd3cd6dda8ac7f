/*
 * Wraps a store SDK ProductDetail in the common ProductInterface, reading id, type, title and
 * price from it and using fixed values for currency and description. Prices are treated as whole
 * Korean won: the display price gets a won sign, the micros value is the parsed price times one
 * million, and toJson gathers every getter under its own key names.
 */
package com.callalin.platform.store.vendor;

import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;
import com.onestore.iap.api.ProductDetail;

import org.json.JSONException;
import org.json.JSONObject;

public final class OneStoreProductDetails implements ProductInterface {
    private ProductDetail productDetails;

    public OneStoreProductDetails(ProductDetail productDetails) {
        this.productDetails = productDetails;
    }

    @Override
    public String getProductId() {
        return productDetails.getProductId();
    }

    @Override
    public String getType() {
        return productDetails.getType();
    }

    @Override
    public String getPrice() {
        // The SDK price is shown with a won sign in front, e.g. 1200 becomes ￦1200.
        return "￦" + productDetails.getPrice();
    }

    @Override
    public long getPriceAmountMicros() {
        // The SDK price must be a plain integer string or parseLong throws; for example "1200"
        // gives 1,200,000,000 micros.
        return Long.parseLong(productDetails.getPrice()) * 1000000;
    }

    @Override
    public String getPriceCurrencyCode() {
        return "KRW";
    }

    @Override
    public String getTitle() {
        return productDetails.getTitle();
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public JSONObject toJson() {
        JSONObject skuDetailsJson = new JSONObject();

        try {
            skuDetailsJson.put("productId", getProductId());
            skuDetailsJson.put("type", getType());
            skuDetailsJson.put("price", getPrice());
            skuDetailsJson.put("price_amount_micros", getPriceAmountMicros());
            skuDetailsJson.put("price_currency_code", getPriceCurrencyCode());
            skuDetailsJson.put("title", getTitle());
            skuDetailsJson.put("description", getDescription());

        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException an empty object is returned in place of a partly filled one.
            return new JSONObject();
        }

        return skuDetailsJson;
    }

    @Override
    public String toString() {
        return productDetails.toString();
    }
}
