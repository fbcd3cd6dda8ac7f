package com.callalin.platform.store.billing.vendor.interfaces;

import com.callalin.platform.store.billing.model.BillingDiscount;
import com.callalin.platform.store.billing.model.BillingPeriod;

import java.util.Map;

import org.json.JSONObject;

/**
 * A product as a vendor describes it.
 */
public interface ProductInterface {
    String getProductId();

    String getType();

    String getPrice();

    /**
     * The price in millionths of the currency unit: 1990000 is 1.99.
     */
    long getPriceAmountMicros();

    String getPriceCurrencyCode();

    String getTitle();

    String getDescription();

    /**
     * The vendor's own description of the product, as JSON.
     */
    JSONObject toJson();

    /** The billing period of a subscription; null for other products. */
    default BillingPeriod getSubscriptionPeriod() {
        return null;
    }

    /** The introductory offers of a subscription; null when it has none. */
    default Map<BillingDiscount.Mode, BillingDiscount> getSubscriptionIntroductory() {
        return null;
    }
}
