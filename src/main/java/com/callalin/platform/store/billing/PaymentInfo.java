package com.callalin.platform.store.billing;

import org.json.JSONObject;

/**
 * What a payment buys and for whom: the product, the store user, the game's item and character,
 * and the meta and service payload the store server keeps with the stamp. A serverless game
 * finishes its payments itself (Billing.finish).
 */
public class PaymentInfo {
    private final String productId;
    private final String userId;
    private String itemId;
    private String characterId;
    private JSONObject meta;
    private JSONObject servicePayload;
    private boolean serverless;

    /**
     * Product and user are fixed at construction. Item, character, meta and service payload stay
     * null, and serverless stays false, until set.
     */
    public PaymentInfo(String productId, String userId) {
        this.productId = productId;
        this.userId = userId;
    }

    public String getProductId() {
        return productId;
    }

    public String getUserId() {
        return userId;
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * Setters return this so they can be chained.
     */
    public PaymentInfo setItemId(String itemId) {
        this.itemId = itemId;
        return this;
    }

    public String getCharacterId() {
        return characterId;
    }

    public PaymentInfo setCharacterId(String characterId) {
        this.characterId = characterId;
        return this;
    }

    public JSONObject getMeta() {
        return meta;
    }

    /**
     * The object is stored as given, so later changes to it show through.
     */
    public PaymentInfo setMeta(JSONObject meta) {
        this.meta = meta;
        return this;
    }

    public JSONObject getServicePayload() {
        return servicePayload;
    }

    public PaymentInfo setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        return this;
    }

    public boolean isServerless() {
        return serverless;
    }

    public PaymentInfo setServerless(boolean serverless) {
        this.serverless = serverless;
        return this;
    }
}
