package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * A market product; valid is 0 for an id the market does not sell.
 */
public class NXToyBillingProduct extends NXClassInfo {
    public String type;
    public int valid;
    /**
     * Micros, as in NXToyBillingPrice: 4990000 is 4.99.
     */
    public long priceAmountMicros;
    public String productId;
    public String localizedDescription;
    public String localizedPrice;
    public String localizedTitle;
    public String priceCurrencyCode;
    public String skuDetailJsonStr;
    public NXToyBillingPeriod subscriptionPeriod;
    public NXToyBillingSubscriptionIntroductory subscriptionIntroductory;
}
