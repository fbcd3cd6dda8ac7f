/*
 * Holds a store product's display and price values, copied once from a vendor ProductInterface
 * when the object is built, and exposes them through getters. Only the ProductInterface
 * constructor given a non-null argument sets valid to true; the other paths give an invalid
 * product. The subscription period, the introductory offers and the JSON form are read live from
 * the kept ProductInterface, and each is null when no ProductInterface was given.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.model.BillingDiscount;
import com.callalin.platform.store.billing.model.BillingPeriod;
import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;

import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class Product {

	/**
	 * With a null argument only valid and the price are set, so the string fields stay null,
	 * unlike the no-argument constructor, which sets them to empty strings.
	 */
	public Product(ProductInterface productDetail) {
		if (productDetail != null) {
			this.productDetail = productDetail;

			type = productDetail.getType();
			localizedDescription = productDetail.getDescription();
			localizedPrice = productDetail.getPrice();
			localizedTitle = productDetail.getTitle();
			priceAmountMicros = productDetail.getPriceAmountMicros();
			priceCurrencyCode = productDetail.getPriceCurrencyCode();
			productId = productDetail.getProductId();
			valid = true;
		} else {
			valid = false;
			priceAmountMicros = 0;
		}
	}

	/**
	 * Only the id is known here; the other strings stay null and productDetail stays null.
	 */
	public Product(String productId) {
		this.productId = productId;
		valid = false;
		priceAmountMicros = 0;
	}

	/**
	 * priceAmountMicros is not set here and keeps Java's default of 0.
	 */
	public Product() {
		productDetail = null;
		type = "";
		localizedDescription = "";
		localizedPrice = "";
		localizedTitle = "";
		priceCurrencyCode = "";
		productId = "";
		valid = false;
	}

	/**
	 * Kept after the copy so the subscription getters and getOriginalProductDetailJson can reach
	 * data that is not copied into fields.
	 */
	private ProductInterface productDetail;
	private String type;
	private String localizedDescription;
	private String localizedPrice;
	private String localizedTitle;
	private long priceAmountMicros;
	private String priceCurrencyCode;
	private String productId;
	private boolean valid;

	public String getType() {
		return type;
	}

	public String getLocalizedDescription() {
		return localizedDescription;
	}

	public String getLocalizedPrice() {
		return localizedPrice;
	}

	public String getLocalizedTitle() {
		return localizedTitle;
	}

	public long getPriceAmountMicros() {
		return priceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}

	public String getProductId() {
		return productId;
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * The billing period of a subscription; null for other and invalid products.
	 */
	public BillingPeriod getSubscriptionPeriod() {
		return productDetail == null ? null : productDetail.getSubscriptionPeriod();
	}

	/**
	 * The introductory offers of a subscription; null when there are none.
	 */
	public Map<BillingDiscount.Mode, BillingDiscount> getSubscriptionIntroductory() {
		return productDetail == null ? null : productDetail.getSubscriptionIntroductory();
	}

	/**
	 * Returns whatever the vendor object builds, or null when there is none.
	 */
	public JSONObject getOriginalProductDetailJson() {
		if(productDetail == null) {
			return null;
		}

		return productDetail.toJson();
	}

	@Override
	public String toString() {
		// Type and productDetail are left out of this text.
		return "valid : " + valid +
				" ," + "productId : " + productId +
				" ," + "localizedDescription : " + localizedDescription +
				" ," + "localizedPrice : " + localizedPrice +
				" ," + "localizedTitle : " + localizedTitle +
				" ," + "priceAmountMicros :" + priceAmountMicros +
				" ," + "priceCurrencyCode : " + priceCurrencyCode;
	}
}
