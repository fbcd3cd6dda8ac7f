package kr.co.callalin.npaccount.secondpassword.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * A second-password answer: the user's second-password state after the call
 * (NXPSecondPasswordState values), and the e-mail address it is registered with.
 */
public class NXToySecondPasswordResult extends NXToyResult {
    /**
     * Starts non-null, so a result made by the error constructor still reads authStatus 0 and
     * emailId null.
     */
    public ResultSet result = new ResultSet();

    public NXToySecondPasswordResult() {
        super();
    }

    public NXToySecondPasswordResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        public int authStatus;
        public String emailId;
    }
}
