package kr.co.callalin.npaccount.policy.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the game server the user agreed to the consignment of personal information under an
 * optional term.
 */
public class NXToySetPersonalInformationConsignmentRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/setPersonalInformationConsignment";

    public NXToySetPersonalInformationConsignmentRequest(int termId) {
        super.setHttpPath(PATH);
        // A plain NXToyResult, so only the common error fields are read back.
        super.setResultClass(NXToyResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();
        Map<String, Object> body = new HashMap<>();
        // The key is spelled "termID". The id goes out as a JSON number, not as a string.
        body.put("termID", termId);
        setMessageBody(body);
    }
}
