package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.auth.result.NXToyMigrationForGcidResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Moves the user of another device's code to this device's Play Games account (gcid).
 */
public class NXToyMigrationForGcidRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/migrationForGcid.nx";

    /**
     * mgToken is the code the other device shows, the same one NXToyValidateMGTokenRequest checks.
     * gcid is this device's Play Games account, which the user moves to.
     */
    public NXToyMigrationForGcidRequest(String mgToken, String gcid) {
        super.setHttpPath(PATH);
        super.setResultClass(NXToyMigrationForGcidResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        body.put("mgToken", mgToken);
        body.put("gcid", gcid);
        setMessageBody(body);
    }
}
