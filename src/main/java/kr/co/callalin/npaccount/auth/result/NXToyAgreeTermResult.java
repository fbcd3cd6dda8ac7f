package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of NXToyAgreeTermsRequest: the user's new npToken, which carries the agreement.
 */
public class NXToyAgreeTermResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /**
         * Replaces the user's old npToken; the agreement travels in it.
         */
        public String npToken;
    }
}
