package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The share screen's result: the share target chosen (NXToyShareType.getType()).
 */
public class NXToyShareResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    /**
     * No no-argument constructor: every share result is built with an error code and text.
     */
    public NXToyShareResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        public int shareAppNo;
    }
}
