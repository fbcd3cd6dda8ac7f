package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;

import org.json.JSONObject;

/**
 * One billing order as it moves through the order states: what is bought, for whom, the stamp the
 * store server issued for it, the vendor's purchase and the last error.
 */
public class Transaction {

    /**
     * Each state's number is set explicitly, so getValue does not depend on declaration order.
     * Keep the numbers when adding states.
     */
    public enum State {
        Initialized(0),
        PromotionInitialized(1),
        VendorChecked(2),
        Issued(3),
        VendorPurchased(4),
        Purchased(5),
        Consumed(6),
        PaymentCompleted(7),
        Verified(8),
        Finished(9),
        Canceled(10),
        Failed(11);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The kind of product bought, from the vendor's product type. */
    public enum ProductType {
        INAPP,
        SUBS
    }

    private State state;
    private Error error;
    private String productId;
    private String userId;
    private JSONObject meta;
    private JSONObject servicePayload;
    /**
     * Starts as an empty object, so it is not null unless set to null.
     */
    private JSONObject stampParameters = new JSONObject();
    private String stampId;
    private String stampToken;
    private String payload;
    private String encryptedUserId;
    private String purchaseId;
    private String purchaseData;
    private ProductInterface product;

    /**
     * Only the state is set; every other field starts null except stampParameters.
     */
    public Transaction(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public Error getError() {
        return error;
    }

    /**
     * Only the last error is kept; each call replaces the one before.
     */
    public void setError(Error error) {
        this.error = error;
    }

    /**
     * Uses the code's message as both message and description.
     */
    public void setError(Constants.ErrorCode errorCode) {
        this.error = Error.createError(errorCode);
    }

    public String getProductId() {
        return productId;
    }

    public Transaction setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public Transaction setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public JSONObject getMeta() {
        return meta;
    }

    public Transaction setMeta(JSONObject meta) {
        this.meta = meta;
        return this;
    }

    public JSONObject getServicePayload() {
        return servicePayload;
    }

    public String getServicePayloadString() {
        // Null when no service payload is set, not the text "null".
        return servicePayload == null ? null : servicePayload.toString();
    }

    public Transaction setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        return this;
    }

    public JSONObject getStampParameters() {
        return stampParameters;
    }

    public Transaction setStampParameters(JSONObject stampParameters) {
        this.stampParameters = stampParameters;
        return this;
    }

    public String getStampId() {
        return stampId;
    }

    public Transaction setStampId(String stampId) {
        this.stampId = stampId;
        return this;
    }

    public String getStampToken() {
        return stampToken;
    }

    public Transaction setStampToken(String stampToken) {
        this.stampToken = stampToken;
        return this;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getEncryptedUserId() {
        return encryptedUserId;
    }

    public void setEncryptedUserId(String encryptedUserId) {
        this.encryptedUserId = encryptedUserId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public Transaction setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
        return this;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public Transaction setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
        return this;
    }

    public void setProduct(ProductInterface product) {
        this.product = product;
    }

    /**
     * Null until the vendor has described the product (restored orders have none).
     */
    public ProductType getProductType() {
        // A product without a type counts as unknown, not as INAPP.
        if (product == null || product.getType() == null) {
            return null;
        }
        // Any type other than "subs", in any letter case, is INAPP: "SUBS" gives SUBS, while
        // "inapp" or "x" give INAPP.
        return "subs".equalsIgnoreCase(product.getType()) ? ProductType.SUBS : ProductType.INAPP;
    }

    @Override
    public String toString() {
        // Includes the stamp token and the payloads; Processor logs this whole text when store
        // debug is on.
        return "state:" + state
                + ", productId:" + productId
                + ", userId:" + userId
                + ", stampId:" + stampId
                + ", stampToken:" + stampToken
                + ", purchaseId:" + purchaseId
                + ", meta:" + meta
                + ", servicePayload:" + servicePayload
                + ", stampParameters:" + stampParameters
                + ", error:" + error;
    }
}
