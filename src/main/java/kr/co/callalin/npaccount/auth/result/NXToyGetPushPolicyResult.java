package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.push.NXPPushPolicies;

/**
 * The player's push policies (ad, night and the game's own kinds).
 */
public class NXToyGetPushPolicyResult extends NXToyResult {

    /**
     * Every constructor leaves result non-null, but policies inside it stays null until filled.
     */
    public ResultSet result = new ResultSet();

    public NXToyGetPushPolicyResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public NXToyGetPushPolicyResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        public NXPPushPolicies policies;
    }
}
