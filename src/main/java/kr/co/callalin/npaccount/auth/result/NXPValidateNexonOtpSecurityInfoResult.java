package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of NXPValidateSecurityInfoWithNexonOtpRequest: the security token that the sign-in
 * carries after the OTP check.
 */
public class NXPValidateNexonOtpSecurityInfoResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /**
         * Null until filled. NXToySignInRequestOptionalBody.securityToken carries it to the
         * sign-in.
         */
        public String toySecurityToken;
    }
}
