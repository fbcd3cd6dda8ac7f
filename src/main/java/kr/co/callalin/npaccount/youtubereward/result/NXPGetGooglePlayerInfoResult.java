package kr.co.callalin.npaccount.youtubereward.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The Play Games player linked to the account; NOT_LINKED_PLAYERID_TO_NPSN when none is.
 */
public class NXPGetGooglePlayerInfoResult extends NXToyResult {

    /**
     * Pre-filled, so result is non-null until replaced. Its strings stay null unless set.
     */
    public ResultSet result = new ResultSet();

    public NXPGetGooglePlayerInfoResult() {
    }

    public NXPGetGooglePlayerInfoResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public static class ResultSet {
        public String playerId;
        public String displayName;
    }
}
