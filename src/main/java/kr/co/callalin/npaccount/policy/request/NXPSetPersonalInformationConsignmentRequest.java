package kr.co.callalin.npaccount.policy.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Records the signed-in user's personal information consignment.
 */
public class NXPSetPersonalInformationConsignmentRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/setPersonalInformationConsignment";

    public NXPSetPersonalInformationConsignmentRequest(int state) {
        super.setHttpPath(PATH);
        super.setResultClass(NXToyResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        body.put("state", state);
        setMessageBody(body);
    }
}
