package kr.co.callalin.npaccount.policy;

import android.app.Activity;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.policy.request.NXPSetPersonalInformationConsignmentRequest;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The signed-in user's policy choices on the server.
 */
public class NXPPolicyManager {

    private static NXPPolicyManager instance;

    public static synchronized NXPPolicyManager getInstance() {
        if (instance == null) {
            instance = new NXPPolicyManager();
        }
        return instance;
    }

    private NXPPolicyManager() {
    }

    /**
     * Records that the user consigned their personal information under the optional term's value
     * (NXToyTerm.isOptional).
     */
    public void setPersonalInformationConsingenmentState(Activity activity, int state, final NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXPSetPersonalInformationConsignmentRequest(state), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }
}
