package kr.co.callalin.npaccount.billing;

import com.callalin.platform.store.billing.RestoreInfo;

import org.json.JSONObject;

/**
 * The meta, service payload and character given to promotion purchases a restore finds.
 */
public class NXPRestoreInfo {
    /**
     * No product here: a restore covers every promotion purchase it finds.
     */
    private JSONObject meta;
    private JSONObject servicePayload;
    private String characterId;

    public NXPRestoreInfo setMeta(JSONObject meta) {
        this.meta = meta;
        return this;
    }

    public NXPRestoreInfo setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        return this;
    }

    public NXPRestoreInfo setCharacterId(String characterId) {
        this.characterId = characterId;
        return this;
    }

    /** The store's restore of the user with this npsn. */
    RestoreInfo createRestoreInfo(String npsn) {
        // Unset fields go to the store as null; the user's npsn is given at restore time.
        return new RestoreInfo(npsn).setMeta(meta).setServicePayload(servicePayload).setCharacterId(characterId);
    }
}
