package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.model.NXToySession;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;

/**
 * The member of the session enciphered for the membership site's real-name check page.
 */
public class NXToyEncryptForNXKRealNameAuthenticationRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/encryptForNXKRealNameAuthentication.nx";

    public NXToyEncryptForNXKRealNameAuthenticationRequest(NXToySession session) {
        super.setHttpPath(PATH);
        super.setResultClass(NXToyNXKEncryptResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        // Unlike the other requests here, both the crypto key and the header come from the passed
        // session. So session must not be null, and its npsn is also the body's only field.
        setCryptoKey(session.getNpsn());
        setRequestHeader(session);

        Map<String, Object> body = new HashMap<>();
        body.put("npsn", session.getNpsn());
        setMessageBody(body);
    }
}
