package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXPValidateNexonOtpSecurityInfoResult;

/**
 * Trades the completion token of the member's OTP page for the game server's security token.
 */
public class NXPValidateSecurityInfoWithNexonOtpRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/validateSecurityInfoWithOTP";

    /**
     * completeAuthToken is the one the OTP page handed back. The answer's toySecurityToken is what
     * NXToySignInRequestOptionalBody.securityToken then carries into the sign-in.
     */
    public NXPValidateSecurityInfoWithNexonOtpRequest(long memberSN, String authIdentifier, String completeAuthToken) {
        super.setHttpPath(PATH);
        super.setResultClass(NXPValidateNexonOtpSecurityInfoResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        body.put("memberSN", memberSN);
        body.put("authIdentifier", authIdentifier);
        body.put("completeAuthToken", completeAuthToken);
        setMessageBody(body);
    }
}
