package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of NXToyVerifyTwitchPrimeMembershipRequest.
 */
public class NXPToyTwitchPrimeMembershipResult extends NXToyResult {

    /**
     * Field initializers run under both constructors, so result is never null after construction,
     * even for an error result.
     */
    public ResultSet result = new ResultSet();

    public NXPToyTwitchPrimeMembershipResult() {
    }

    public NXPToyTwitchPrimeMembershipResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        public boolean isPrimeMember;
    }
}
