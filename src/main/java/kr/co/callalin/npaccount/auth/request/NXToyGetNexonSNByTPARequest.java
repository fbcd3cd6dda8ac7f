package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;

import java.util.HashMap;
import java.util.Map;

/**
 * The member SN of the account that the membership's web sign-in with another service (TPA) answered.
 */
public class NXToyGetNexonSNByTPARequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/getMemberSNByTPA.nx";

    /**
     * token and state are passed through unchanged from the web sign-in's answer. Neither is
     * checked here; an empty or null value goes into the body as is.
     */
    public NXToyGetNexonSNByTPARequest(String token, String state) {
        super.setHttpPath(PATH);
        super.setResultClass(NXToyNexonSNResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        body.put("token", token);
        body.put("state", state);
        setMessageBody(body);
    }
}
