package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of NXToyGetUserSecurityInfoRequest: securityState 0 when the member set no OTP.
 */
public class NXToyGetUserSecurityInfoResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public int securityState;
    }
}
