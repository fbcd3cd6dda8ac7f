package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The answer of an email or arena account call (NXToyMemberAccountRequest).
 */
public class NXToyMemberAccountResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /** Sign-in and sign-up: the account and its token. */
        public String id;
        /**
         * Sign-in and sign-up fill these; the email check leaves them null and sets exists.
         */
        public String token;
        /** The email check: whether the email has an account. */
        public boolean exists;
    }
}
