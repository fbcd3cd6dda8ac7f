package kr.co.callalin.npaccount.policy.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;

/**
 * Tells the game server the user's birth year and month ("yyyyM") before a funds-settlement
 * purchase.
 */
public class NXToyPutFundsSettlementPolicyRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/putFundsSettlementPolicy";

    public NXToyPutFundsSettlementPolicyRequest(String birthday) {
        super.setHttpPath(PATH);
        // The result class is the auth package's funds-settlement result.
        super.setResultClass(NXToyFundsSettlementPolicyResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();
        Map<String, Object> body = new HashMap<>();
        // Sent under "birthday" exactly as given: March 2001 is "20013" and December 2001 is
        // "200112".
        body.put("birthday", birthday);
        setMessageBody(body);
    }
}
