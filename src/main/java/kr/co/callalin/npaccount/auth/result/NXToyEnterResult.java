package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.google.gson.JsonElement;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyService;

/**
 * Answer of NXToyEnterToyRequest: the service's settings and what the SDK keeps of them. The
 * banners, plate and offerwall are kept as the JSON they come in.
 */
public class NXToyEnterResult extends NXToyResult {

    /**
     * Null until the answer is read into it; neither constructor creates it.
     */
    public ResultSet result;

    public NXToyEnterResult() {
    }

    public NXToyEnterResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    /**
     * Field names are the answer's keys; renaming one stops it being filled.
     */
    public static class ResultSet {
        public NXToyService service;
        /**
         * Kept as raw JSON, so its shape is not checked when the answer is read.
         */
        public JsonElement endBanner;
        public JsonElement basePlate;
        public String country;
        public JsonElement offerwall;
        public String userArenaRegion;
        public boolean useYoutubeRewardEvent;
        public String gpgCycle;
        public Eve eve;
        public boolean enablePlexLogging;
        public boolean enableForcePingLogging;
        /** The user's terms with their agreement state; those not agreed are still to agree. */
        public List<NXToyTerm> termsAgree;
        /** Whether the user consigned the optional (personal information) terms already. */
        public boolean isPrivacyConsigned;
    }

    public static class Eve {
        public String domain;
    }
}
