package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of NXToyGetUserInfoRequest: the signed-in user as the server knows them.
 */
public class NXToyUserInfoResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public NXToyUserInfoResult() {
    }

    public NXToyUserInfoResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        public long npsn;
        /**
         * Capital N, unlike npsn; the field name is the answer's key, so keep it as is.
         */
        public long NexonSN;
        public int memType;
        public String name;
    }
}
