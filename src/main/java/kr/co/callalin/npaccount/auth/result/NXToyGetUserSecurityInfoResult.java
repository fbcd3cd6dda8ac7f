package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of NXToyGetUserSecurityInfoRequest: securityState 0 when the member set no OTP, 3 when
 * this device is registered for the member's OTP.
 */
public class NXToyGetUserSecurityInfoResult extends NXToyResult {

    /**
     * Before an answer fills it, securityState is 0, which reads the same as no OTP set.
     */
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public int securityState;
        /** Base64 of "memberSN|requestToken" (the member's OTP request) when an OTP is set. */
        public String securityId;
        public long npSN;
        public String memberId;
        public int memberType;
    }
}
