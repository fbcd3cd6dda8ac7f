package kr.co.callalin.toy.android.ui.secondpassword.presenter.pending;

import android.app.Activity;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordPendingContract;

/**
 * A reset mail was sent: the player follows it, then sets a new PIN.
 */
public class NXPSecondPasswordResetPendingPresenter extends NXPSecondPasswordPendingPresenter {

    public NXPSecondPasswordResetPendingPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void setView(NXPSecondPasswordPendingContract.View view) {
        // Called first so the reset title and description below are the ones shown.
        super.setView(view);
        view.setTitle(localeManager.getString(R.string.npres_second_password_pending_reset_title));
        view.setDescription(localeManager.getString(R.string.npres_second_password_pending_reset_description));
        // The address the reset mail went to, shown so the player knows where to look.
        view.setEmailId(getEmailId());
    }
}
