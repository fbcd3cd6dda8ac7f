package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

public class NXToyBillingPrice extends NXClassInfo {
    public String localizedPrice;
    /**
     * Millionths of the currency unit: 1990000 is 1.99 in priceCurrencyCode.
     */
    public long priceAmountMicros;
    public String priceCurrencyCode;

    public NXToyBillingPrice(String localizedPrice, long priceAmountMicros, String priceCurrencyCode) {
        this.localizedPrice = localizedPrice;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }
}
