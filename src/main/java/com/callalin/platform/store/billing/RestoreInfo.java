package com.callalin.platform.store.billing;

import org.json.JSONObject;

/**
 * Whose purchases a restore recovers, and the character, meta and service payload given to
 * promotion purchases found on the way.
 */
public class RestoreInfo {
    private final String userId;
    private String characterId;
    private JSONObject meta;
    private JSONObject servicePayload;

    /**
     * Only the user is required; character, meta and service payload stay null unless set, and the
     * setters chain.
     */
    public RestoreInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getCharacterId() {
        return characterId;
    }

    public RestoreInfo setCharacterId(String characterId) {
        this.characterId = characterId;
        return this;
    }

    public JSONObject getMeta() {
        return meta;
    }

    /**
     * Stored as given, not copied.
     */
    public RestoreInfo setMeta(JSONObject meta) {
        this.meta = meta;
        return this;
    }

    public JSONObject getServicePayload() {
        return servicePayload;
    }

    public RestoreInfo setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        return this;
    }
}
