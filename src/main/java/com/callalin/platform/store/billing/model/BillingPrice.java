package com.callalin.platform.store.billing.model;

/**
 * A price as the vendor shows it, and its amount in micros of the currency.
 */
public class BillingPrice {
    public final String localizedPrice;
    /**
     * Millionths of a currency unit: 1990000 micros is 1.99 in priceCurrencyCode.
     */
    public final long priceAmountMicros;
    public final String priceCurrencyCode;

    public BillingPrice(String localizedPrice, long priceAmountMicros, String priceCurrencyCode) {
        this.localizedPrice = localizedPrice;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }
}
