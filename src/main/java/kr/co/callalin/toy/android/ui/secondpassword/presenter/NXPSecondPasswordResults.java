package kr.co.callalin.toy.android.ui.secondpassword.presenter;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;

import kr.co.callalin.npaccount.secondpassword.result.NXToySecondPasswordResult;

/**
 * Results the second-password screens make themselves.
 */
public final class NXPSecondPasswordResults {

    /**
     * Only static factories; no instances.
     */
    private NXPSecondPasswordResults() {
    }

    /** The player closed the screen. */
    public static NXToySecondPasswordResult canceled() {
        // USER_CANCEL lets a caller tell a closed screen from a server failure.
        return new NXToySecondPasswordResult(NXToyErrorCode.USER_CANCEL.getCode(), "User canceled.", "");
    }

    /** The player chose a next step of the given state, with no server call yet. */
    public static NXToySecondPasswordResult nextState(int authStatus) {
        // Only authStatus is set; the handler reads it to pick the next screen.
        NXToySecondPasswordResult result = new NXToySecondPasswordResult();
        result.result.authStatus = authStatus;
        return result;
    }
}
