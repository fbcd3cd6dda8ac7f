package com.callalin.core.requestpostman.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.result.NXToyCreateTokenResult;

import java.util.HashMap;

/**
 * Asks the game server for a new npToken for the current session (the postman sends it when the
 * server reports the session's token expired).
 */
public class NXToyCreateNPTokenRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/createNPToken";

    public NXToyCreateNPTokenRequest() {
        super.setHttpPath(PATH);
        super.setResultClass(NXToyCreateTokenResult.class);
        // AES both ways: the empty body goes out enciphered, and the answer holding the new token
        // comes back enciphered, both keyed from the user's npsn.
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();
        setMessageBody(new HashMap<String, Object>());
    }
}
