package kr.co.callalin.npaccount.billing;

import com.callalin.platform.store.billing.PaymentInfo;

import org.json.JSONObject;

/**
 * What the game buys: the product, and the meta, service payload and character the store server
 * keeps with the order.
 */
public class NXPPaymentInfo {
    /**
     * Only the product is required; meta, payload and character stay null unless set.
     */
    private final String productId;
    private JSONObject meta;
    private JSONObject servicePayload;
    private String characterId;

    public NXPPaymentInfo(String productId) {
        this.productId = productId;
    }

    public NXPPaymentInfo setMeta(JSONObject meta) {
        this.meta = meta;
        return this;
    }

    public NXPPaymentInfo setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        return this;
    }

    public NXPPaymentInfo setCharacterId(String characterId) {
        this.characterId = characterId;
        return this;
    }

    /** The store's payment of the user with this npsn. */
    PaymentInfo createPaymentInfo(String npsn) {
        // The npsn comes at purchase time, not from this object, so one info serves whichever user
        // is signed in.
        return new PaymentInfo(productId, npsn).setMeta(meta).setServicePayload(servicePayload).setCharacterId(characterId);
    }
}
