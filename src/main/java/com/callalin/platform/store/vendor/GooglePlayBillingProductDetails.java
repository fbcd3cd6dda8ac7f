package com.callalin.platform.store.vendor;

import com.android.billingclient.api.SkuDetails;
import com.callalin.platform.store.billing.model.BillingDiscount;
import com.callalin.platform.store.billing.model.BillingPeriod;
import com.callalin.platform.store.billing.model.BillingPrice;
import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.internal.Utility;

import java.util.EnumMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A Play Billing Library product. A subscription also has its period and introductory offers.
 */
public class GooglePlayBillingProductDetails implements ProductInterface {
    private final SkuDetails skuDetails;

    public GooglePlayBillingProductDetails(SkuDetails skuDetails) {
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
        // Null if the original JSON does not parse.
        return Utility.toJSONObject(skuDetails.getOriginalJson());
    }

    @Override
    public BillingPeriod getSubscriptionPeriod() {
        String period = skuDetails.getSubscriptionPeriod();
        // An empty period, as a one-time product has, gives null.
        return Utility.isNullOrEmpty(period) ? null : new BillingPeriod(period);
    }

    /**
     * A free trial, and an introductory price: paid each billing period for its cycles when its
     * period is the subscription's, else paid once up front.
     */
    @Override
    public Map<BillingDiscount.Mode, BillingDiscount> getSubscriptionIntroductory() {
        Map<BillingDiscount.Mode, BillingDiscount> introductory = new EnumMap<>(BillingDiscount.Mode.class);
        if (Utility.isNotEmpty(skuDetails.getFreeTrialPeriod())) {
            // A free trial is one cycle of its period, with no price.
            introductory.put(BillingDiscount.Mode.FreeTrial, new BillingDiscount(new BillingPeriod(skuDetails.getFreeTrialPeriod()), 1, null));
        }
        String introPeriod = skuDetails.getIntroductoryPricePeriod();
        if (Utility.isNotEmpty(introPeriod)) {
            // The intro price takes the regular price's currency code.
            BillingPrice price = new BillingPrice(skuDetails.getIntroductoryPrice(), skuDetails.getIntroductoryPriceAmountMicros(), skuDetails.getPriceCurrencyCode());
            // Example: a P1M intro period with 3 cycles on a P1M subscription is PayAsYouGo, three
            // monthly intro payments. A P3M intro period on a P1M subscription is PayUpFront.
            BillingDiscount.Mode mode = introPeriod.equals(skuDetails.getSubscriptionPeriod()) ? BillingDiscount.Mode.PayAsYouGo : BillingDiscount.Mode.PayUpFront;
            introductory.put(mode, new BillingDiscount(new BillingPeriod(introPeriod), skuDetails.getIntroductoryPriceCycles(), price));
        }
        // Null rather than an empty map when there is neither, as ProductInterface says.
        return introductory.isEmpty() ? null : introductory;
    }

    @Override
    public String toString() {
        return skuDetails.toString();
    }
}
