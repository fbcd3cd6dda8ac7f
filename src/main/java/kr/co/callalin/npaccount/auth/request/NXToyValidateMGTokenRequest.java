package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether a code that another device of the user shows (its migration code) is valid.
 */
public class NXToyValidateMGTokenRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/validateMGToken.nx";

    /**
     * Only checks the code. Moving the user is NXToyMigrationForGcidRequest, which takes the same
     * mgToken. The answer is the base NXToyResult, so validity shows in its error code.
     */
    public NXToyValidateMGTokenRequest(String mgToken) {
        super.setHttpPath(PATH);
        super.setResultClass(NXToyResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        body.put("mgToken", mgToken);
        setMessageBody(body);
    }
}
