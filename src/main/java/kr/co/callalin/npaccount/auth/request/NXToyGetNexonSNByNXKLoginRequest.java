package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;

import java.util.HashMap;
import java.util.Map;

/**
 * The member SN of the membership (NX.com) account of this ID and password.
 */
public class NXToyGetNexonSNByNXKLoginRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/getMemberSNByLogin.nx";

    public NXToyGetNexonSNByNXKLoginRequest(String id, char[] password) {
        super.setHttpPath(PATH);
        super.setResultClass(NXToyNexonSNResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        body.put("id", id);
        // new String(char[]) throws on a null array, so password must not be null. The copy leaves
        // the caller's array as it was, so clearing that array is up to the caller.
        body.put("password", new String(password));
        setMessageBody(body);
    }
}
