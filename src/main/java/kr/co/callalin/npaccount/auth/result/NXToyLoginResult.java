package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of a sign-in (NXToySignInRequest): the user the account signs in as.
 */
public class NXToyLoginResult extends NXToyResult {

    /**
     * Created up front; npSN is 0 and npToken null until an answer fills them.
     */
    public ResultSet result = new ResultSet();

    public NXToyLoginResult() {
    }

    public NXToyLoginResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        /**
         * A long; the user's number does not fit an int.
         */
        public long npSN;
        public String npToken;
        public String umKey;
        /**
         * 0: a new user; 1: the guest signed in on the device now has the account; 2: the account's
         * user, another than the one signed in.
         */
        public int loginResultType;
        /** With WITHDRAWAL_PROCESSING_BY_THE_USER: the seconds left before the user is deleted. */
        public int withdrawExpiresIn;
    }
}
