package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyNPSNsResult;

/**
 * The users (npsn) that the members of a sign-in service (e.g. Kakao players) are linked to.
 */
public class NXToyGetNPSNsRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/getNPSNs.nx";

    /**
     * loginType selects the sign-in service whose member ids memIDs holds. The list goes in as one
     * value, so ids of different services need separate requests.
     */
    public NXToyGetNPSNsRequest(int loginType, List<String> memIDs) {
        super.setHttpPath(PATH);
        super.setResultClass(NXToyNPSNsResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        body.put("loginType", loginType);
        body.put("memIDs", memIDs);
        setMessageBody(body);
    }
}
