package kr.co.callalin.toy.android.ui.secondpassword.presenter.pending;

import android.app.Activity;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordPendingContract;

/**
 * The PIN is locked after too many wrong tries: a reset mail unlocks it.
 */
public class NXPSecondPasswordLockPendingPresenter extends NXPSecondPasswordPendingPresenter {

    public NXPSecondPasswordLockPendingPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void setView(NXPSecondPasswordPendingContract.View view) {
        // Called first so the lock title and description below are the ones shown.
        super.setView(view);
        view.setTitle(localeManager.getString(R.string.npres_second_password_pending_lock_title));
        view.setDescription(localeManager.getString(R.string.npres_second_password_pending_lock_description));
        // The address the reset mail goes to, shown so the player knows where to look.
        view.setEmailId(getEmailId());
    }
}
