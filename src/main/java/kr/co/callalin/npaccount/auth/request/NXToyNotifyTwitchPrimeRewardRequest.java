package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;


/**
 * Claims the offer's reward for the Amazon account of the token, for the signed-in user.
 */
public class NXToyNotifyTwitchPrimeRewardRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/notifyTwitchPrimeReward.nx";

    /**
     * accessToken is the Amazon account's token, as NXToyVerifyTwitchPrimeMembershipRequest also
     * takes. The answer is the base NXToyResult, so only its error code tells whether the claim
     * went through.
     */
    public NXToyNotifyTwitchPrimeRewardRequest(String accessToken, String offerId) {
        super.setHttpPath(PATH);
        super.setResultClass(NXToyResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        body.put("accessToken", accessToken);
        body.put("offerId", offerId);
        setMessageBody(body);
    }
}
