package kr.co.callalin.toy.android.ui.secondpassword.presenter.pending;

import android.app.Activity;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordPendingContract;

/**
 * Registration sent: the player confirms it from the mail the game server sent.
 */
public class NXPSecondPasswordRegisterPendingPresenter extends NXPSecondPasswordPendingPresenter {

    public NXPSecondPasswordRegisterPendingPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void setView(NXPSecondPasswordPendingContract.View view) {
        // Called first so the register title and description below are the ones shown.
        super.setView(view);
        view.setTitle(localeManager.getString(R.string.npres_second_password_pending_register_title));
        view.setDescription(localeManager.getString(R.string.npres_second_password_pending_register_description));
        // The address the confirmation mail goes to, shown so the player knows where to look.
        view.setEmailId(getEmailId());
    }
}
