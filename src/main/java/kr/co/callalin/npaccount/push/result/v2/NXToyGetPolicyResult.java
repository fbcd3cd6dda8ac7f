package kr.co.callalin.npaccount.push.result.v2;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.Map;

/**
 * The push server's answer to NXToyGetPolicyRequest: the ad/night policies ("push") and the
 * game's own kinds ("kind"), each a map from key to the player's choice and the policy's name.
 */
public class NXToyGetPolicyResult extends NXToyResult {
    /**
     * These fields have no default, so a part missing from the answer stays null. Check for null
     * before reading policies.
     */
    public Policies push;
    public Policies kind;

    public static class Policies {
        public Map<String, PoliciesAgreeStatement> policies;
    }

    public static class PoliciesAgreeStatement {
        /**
         * Boxed, so a choice the server leaves out reads as null.
         */
        public Boolean enable;
        public String name;
    }
}
