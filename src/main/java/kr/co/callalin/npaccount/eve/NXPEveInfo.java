/*
 * Carries a placement ID and a character ID, plus three optional JSON payloads, from a caller to
 * the eve dialog. Instances are made only through the nested Builder. Its constructor takes the
 * two required IDs, its setters fill the JSON fields and return the builder for chaining, and
 * build copies every field into the outer object through the private constructor. The outer class
 * exposes getters only, and the JSON objects are held by reference.
 */
package kr.co.callalin.npaccount.eve;

import org.json.JSONObject;

public class NXPEveInfo {
    private final String placementID;
    private final String characterID;
    private JSONObject optionalInfo;
    private JSONObject billingMeta;
    private JSONObject billingServicePayload;


    public String getPlacementID() {
        return placementID;
    }

    public String getCharacterID() {
        return characterID;
    }

    public JSONObject getOptionalInfo() {
        return optionalInfo;
    }

    public JSONObject getBillingMeta() {
        return billingMeta;
    }

    public JSONObject getBillingServicePayload() {
        return billingServicePayload;
    }

    /**
     * Private, so build() is the only way to create an instance; any field left unset on the
     * builder stays null here.
     */
    private NXPEveInfo(Builder builder) {
        placementID = builder.placementID;
        characterID = builder.characterID;
        optionalInfo = builder.optionalInfo;
        billingMeta = builder.billingMeta;
        billingServicePayload = builder.billingServicePayload;
    }

    /**
     * A JSON field prints as its JSON text, or as "null" when unset; note that optionalInfo is
     * labelled optionalData in the output.
     */
    public String toString() {
        return "[NXPEveInfo]" +
                " placementID : " + placementID +
                " characterID : " + characterID +
                " optionalData : " + optionalInfo +
                " billingMeta : " + billingMeta +
                " billingServicePayload : " + billingServicePayload;
    }

    public static class Builder{
        private String placementID;
        private String characterID;
        private JSONObject optionalInfo;
        private JSONObject billingMeta;
        private JSONObject billingServicePayload;

        /**
         * Neither ID is checked here; NXPEveManager.showEve rejects a null or empty one when the
         * info is used.
         */
        public Builder(String placementID, String characterID) {
            this.placementID = placementID;
            this.characterID = characterID;
        }


        public Builder setBillingMeta(JSONObject billingMeta) {
            this.billingMeta = billingMeta;
            return this;
        }

        public Builder setBillingServicePayload(JSONObject billingServicePayload) {
            this.billingServicePayload = billingServicePayload;
            return this;
        }


        public Builder setOptionalInfo(JSONObject optionalInfo) {
            this.optionalInfo = optionalInfo;
            return this;
        }

        public NXPEveInfo build(){
            return new NXPEveInfo(this);
        }
    }
}
