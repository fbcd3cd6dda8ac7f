package kr.co.callalin.npaccount.secondpassword.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.Map;

import kr.co.callalin.npaccount.secondpassword.result.NXToySecondPasswordResult;

/**
 * A second-password call to the game server (one of the paths below); each answers the user's
 * second-password state after the call.
 */
public class NXToySecondPasswordRequest extends NXToyBoltRequest {

    /**
     * Every path answers with the user's state, so any successful call through the manager
     * refreshes status and emailId.
     */
    public static final String PATH_STATUS = "/sdk/secondPassword/status";
    public static final String PATH_REGISTER = "/sdk/secondPassword/register";
    public static final String PATH_VERIFY = "/sdk/secondPassword/verify";
    public static final String PATH_RESET = "/sdk/secondPassword/reset";
    public static final String PATH_CHANGE = "/sdk/secondPassword/change";
    public static final String PATH_UNREGISTER = "/sdk/secondPassword/unregister";

    /**
     * path should be one of the constants above. The body map is set as given, with AES set both
     * ways.
     */
    public NXToySecondPasswordRequest(String path, Map<String, Object> body) {
        super.setHttpPath(path);
        super.setResultClass(NXToySecondPasswordResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();
        setMessageBody(body);
    }
}
