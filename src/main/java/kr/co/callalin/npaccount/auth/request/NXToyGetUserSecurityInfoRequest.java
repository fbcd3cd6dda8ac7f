package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyGetUserSecurityInfoResult;

/**
 * Asks whether a member protects the sign-in with an OTP.
 */
public class NXToyGetUserSecurityInfoRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/getUserSecurityInfo";

    public NXToyGetUserSecurityInfoRequest(String authIdentifier, long memberSN) {
        // The private constructor sets path, result class, crypto and header. Each public
        // constructor calls it first, then sets its own body.
        this();
        Map<String, Object> body = new HashMap<>();
        body.put("authIdentifier", authIdentifier);
        // memberSN goes in as a boxed Long. This form sends no loginType, memberId or password.
        body.put("memberSN", memberSN);
        setMessageBody(body);
    }

    /**
     * Of the member of a provider's id (and password, for a membership that has one).
     */
    public NXToyGetUserSecurityInfoRequest(String authIdentifier, int loginType, String memberId, String password) {
        this();
        Map<String, Object> body = new HashMap<>();
        body.put("authIdentifier", authIdentifier);
        body.put("loginType", loginType);
        body.put("memberId", memberId);
        body.put("password", password);
        setMessageBody(body);
    }

    /**
     * Sets no body, so it stays private and runs only through the two public constructors.
     */
    private NXToyGetUserSecurityInfoRequest() {
        super.setHttpPath(PATH);
        super.setResultClass(NXToyGetUserSecurityInfoResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();
    }
}
