package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * A Play Games sign-in: the player, and a one-time code (and an id token when the sign-in gives
 * one) that the game's OAuth client exchanges for an access token.
 */
public class NXToyGpgLoginResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public NXToyGpgLoginResult() {
    }

    public NXToyGpgLoginResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        public String playerId;
        public String authCode;
        /**
         * Null when the sign-in gives no id token, so a game must not rely on it alone.
         */
        public String idToken;
    }
}
