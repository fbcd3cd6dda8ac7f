package kr.co.callalin.toy.android.ui.secondpassword.presenter.pending;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordPendingContract;
import kr.co.callalin.toy.android.ui.secondpassword.presenter.NXPSecondPasswordResults;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The PIN is locked after too many wrong tries: a reset mail unlocks it. Confirm ends the screen with the state the game server gives then.
 */
public class NXPSecondPasswordLockPendingPresenter extends NXPSecondPasswordPendingPresenter {

    public NXPSecondPasswordLockPendingPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void setView(NXPSecondPasswordPendingContract.View view) {
        super.setView(view);
        view.setTitle(localeManager.getString(R.string.npres_second_password_pending_lock_title));
        view.setDescription(localeManager.getString(R.string.npres_second_password_pending_lock_description));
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
