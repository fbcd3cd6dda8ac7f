package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;

/**
 * Signs in to the game server with an account of a login type: its id and its password (for a
 * provider, its access token). callerNpsn is the guest signed in on the device, or "0".
 */
public class NXToySignInRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/signIn.nx";

    public NXToySignInRequest(String callerNpsn, String id, char[] password, String uuid, String uuid2, int loginType, NXToySignInRequestOptionalBody optionalBody) {
        super.setHttpPath(PATH);
        super.setResultClass(NXToyLoginResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        // callerNpsn is a string, "0" when no guest is signed in on the device.
        body.put("callerNpsn", callerNpsn);
        body.put("id", id);
        // Unlike NXToyGetNexonSNByNXKLoginRequest, a null password is allowed here and sent as
        // null. The String copy leaves the caller's array untouched.
        body.put("password", password == null ? null : new String(password));
        body.put("uuid", uuid);
        body.put("uuid2", uuid2);
        body.put("loginType", loginType);
        // optionalBody is sent whole under the key "optional", not merged into the top level.
        body.put("optional", optionalBody);
        setMessageBody(body);
    }
}
