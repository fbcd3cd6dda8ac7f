package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult;

/**
 * Asks for the signed-in user's information.
 */
public class NXToyGetUserInfoRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/getUserInfo";

    public NXToyGetUserInfoRequest() {
        super.setHttpPath(PATH);
        super.setResultClass(NXToyUserInfoResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();
        // The body is an empty map, not null. This request sends no fields of its own.
        setMessageBody(new HashMap<String, Object>());
    }
}
