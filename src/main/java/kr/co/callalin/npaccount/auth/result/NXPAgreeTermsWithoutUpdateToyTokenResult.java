package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of NXPAgreeTermsWithoutUpdateToyTokenRequest: the user's npToken.
 */
public class NXPAgreeTermsWithoutUpdateToyTokenResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /**
         * The same npToken as before the agreement, since this call keeps it.
         */
        public String npToken;
    }
}
