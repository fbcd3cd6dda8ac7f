package kr.co.callalin.toy.android.ui.secondpassword.presenter.pending;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordPendingContract;
import kr.co.callalin.toy.android.ui.secondpassword.presenter.NXPSecondPasswordResults;
import kr.co.callalin.toy.listener.NPListener;

/**
 * A reset mail was sent: the player follows it, then sets a new PIN. Confirm ends the screen with the state the game server gives then.
 */
public class NXPSecondPasswordResetPendingPresenter extends NXPSecondPasswordPendingPresenter {

    public NXPSecondPasswordResetPendingPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void setView(NXPSecondPasswordPendingContract.View view) {
        super.setView(view);
        view.setTitle(localeManager.getString(R.string.npres_second_password_pending_reset_title));
        view.setDescription(localeManager.getString(R.string.npres_second_password_pending_reset_description));
        view.setEmailId(getEmailId());
    }

    @Override
    public void onConfirm() {
        secondPasswordManager.requestStatus(new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    onSuccess(result);
                } else {
                    onFail(result);
                }
            }
        });
    }

    @Override
    public void onCancel() {
        finishListener.onCancel(NXPSecondPasswordResults.canceled());
        pendingView.onDismiss();
    }
}
