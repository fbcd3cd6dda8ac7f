package kr.co.callalin.npaccount.plate.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.plate.result.NXToyMigrationResult;

/**
 * Moving game data to another device: the backup code of the user (PATH_CODE), or the account of a
 * backup code typed on the new device (PATH_RESTORE).
 */
public class NXToyMigrationRequest extends NXToyBoltRequest {

    public static final String PATH_CODE = "/sdk/migration/code";
    public static final String PATH_RESTORE = "/sdk/migration/restore";

    public NXToyMigrationRequest(String path, String code) {
        super.setHttpPath(path);
        super.setResultClass(NXToyMigrationResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();
        Map<String, Object> body = new HashMap<>();
        // PATH_CODE passes null and sends an empty body; PATH_RESTORE sends the typed code under
        // "code".
        if (code != null) {
            body.put("code", code);
        }
        setMessageBody(body);
    }
}
