package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;

/**
 * Asks for the terms the service lists for a kind of client (e.g. "app").
 */
public class NXToyGetTermsListRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/getTermsList";

    public NXToyGetTermsListRequest(String type) {
        super.setHttpPath(PATH);
        super.setResultClass(NXToyTermsListResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        // type is sent as given, e.g. "app", and selects which list is answered. A null type goes
        // into the body as null.
        body.put("type", type);
        setMessageBody(body);
    }
}
