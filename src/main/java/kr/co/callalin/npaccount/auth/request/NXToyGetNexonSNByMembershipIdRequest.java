package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.auth.result.NXToyGetNexonSNByMembershipIdResult;

import java.util.HashMap;
import java.util.Map;

/**
 * The member SN of the membership linked to a provider's account (login type and id; the provider's token where
 * it has one).
 */
public class NXToyGetNexonSNByMembershipIdRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/getMemberSNByMembershipId.nx";

    /**
     * All four keys are always sent. fbBizToken and password may be null for a login type without
     * a token or password, and the map keeps the null.
     */
    public NXToyGetNexonSNByMembershipIdRequest(int loginType, String id, String fbBizToken, String password) {
        super.setHttpPath(PATH);
        super.setResultClass(NXToyGetNexonSNByMembershipIdResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        body.put("loginType", loginType);
        body.put("id", id);
        body.put("fbBizToken", fbBizToken);
        body.put("password", password);
        setMessageBody(body);
    }
}
