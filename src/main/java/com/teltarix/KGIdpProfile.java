package com.teltarix;

import com.teltarix.core.CoreManager;
import com.teltarix.core.PlatformApi;
import com.teltarix.util.json.JSONObject;

/**
 * The profile of a player at the IDP (sign-in provider) the player signed in with.
 */
public class KGIdpProfile {

    public enum KGIdpCode {
        Kakao("kakao"),
        Facebook("facebook"),
        Google("google"),
        SigninWithApple("siwa"),
        Gamania("gamania"),
        Guest("guest");

        private final String code;

        KGIdpCode(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /**
         * Matches without case, e.g. "KAKAO" gives Kakao; an unknown or null code throws, so a
         * profile with a code outside this list cannot be read.
         */
        static KGIdpCode fromCode(String code) {
            for (KGIdpCode idpCode : values()) {
                if (idpCode.code.equalsIgnoreCase(code)) {
                    return idpCode;
                }
            }
            throw new IllegalArgumentException("Unknown IDP code: " + code);
        }
    }

    private final KGIdpCode idpCode;

    protected KGIdpProfile(JSONObject json) {
        this.idpCode = KGIdpCode.fromCode((String) json.get("idpCode"));
    }

    static KGIdpProfile create(JSONObject json) {
        // A Kakao code gives a KGKakaoProfile, so callers can cast to read Kakao fields; other
        // IDPs keep only the code.
        return KGIdpCode.fromCode((String) json.get("idpCode")) == KGIdpCode.Kakao ? new KGKakaoProfile(json) : new KGIdpProfile(json);
    }

    public KGIdpCode getIdpCode() {
        return idpCode;
    }

    /** Reads the signed-in player's profile again from the platform; the content is the new profile. */
    public static void refreshLocalIdpProfile(KGResultCallback<KGIdpProfile> callback) {
        PlatformApi.requestAsync("GET", "/v1/player/me", null, false, new PlatformApi.Reader<KGIdpProfile>() {
            @Override
            public KGIdpProfile read(JSONObject json) {
                // Stores the new player as the local player, keeping the current access token,
                // before the callback sees the profile.
                KGLocalPlayer player = new KGLocalPlayer(json);
                CoreManager.getInstance().setLocalPlayer(player, CoreManager.getInstance().getAccessToken());
                return player.getIdpProfile();
            }
        }, callback);
    }
}
