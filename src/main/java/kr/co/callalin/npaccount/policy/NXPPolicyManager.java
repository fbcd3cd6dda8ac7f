package kr.co.callalin.npaccount.policy;

import android.app.Activity;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;

import kr.co.callalin.npaccount.policy.request.NXToyPutFundsSettlementPolicyRequest;
import kr.co.callalin.npaccount.policy.request.NXToySetPersonalInformationConsignmentRequest;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The user's policy answers to the game server: the birthday of a funds-settlement purchase and
 * the consignment of personal information. Results come on the main thread with tag GetPolicy.
 */
public class NXPPolicyManager {

    private static final NXPPolicyManager INSTANCE = new NXPPolicyManager();

    public static NXPPolicyManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param birthday the birth year and month as "yyyyM" (no zero padding)
     */
    public void putFundsSettlementPolicy(Activity activity, String birthday, final NPListener listener) {
        ToyLog.d("putFundsSettlementPolicy birthday:" + birthday);
        // Sent as given, with no format check here, so "yyyyM" is the caller's duty: May 1990 is
        // "19905" and November 1990 is "199011".
        post(new NXToyPutFundsSettlementPolicyRequest(birthday), listener);
    }

    public void setPersonalInformationConsingenmentState(Activity activity, int termId, final NPListener listener) {
        ToyLog.d("setPersonalInformationConsingenmentState termId:" + termId);
        post(new NXToySetPersonalInformationConsignmentRequest(termId), listener);
    }

    /**
     * Holds no state, so both policy calls share it as a static helper.
     */
    private static void post(NXToyRequest request, final NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // Every result, success or failure, is retagged GetPolicy, replacing any tag
                // already set, so the game handles both calls alike.
                result.requestTag = NXToyRequestTag.GetPolicy.getValue();
                // With a null listener the request is still sent, but its result is dropped.
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }
}
