package com.onestore.iap.api;

/*
 * STAND-IN for the OneStore in-app purchase library (API v5; not served by any registry here):
 * only the members the SDK calls, backed by com.callalin.standin.StandInMarket.ONE. Nothing is
 * paid unless a test set it with StandInMarket.payNext.
 */
public class ProductDetail {
    private final String productId;
    private final String type;
    private final String price;
    private final String title;

    ProductDetail(String productId, String type, String price, String title) {
        this.productId = productId;
        this.type = type;
        this.price = price;
        this.title = title;
    }

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    /** A whole won amount, e.g. "1100". */
    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "ProductDetail{productId=" + productId + ", price=" + price + "}";
    }
}
