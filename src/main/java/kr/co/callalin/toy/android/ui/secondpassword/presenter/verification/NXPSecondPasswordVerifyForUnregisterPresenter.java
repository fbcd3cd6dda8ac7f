package kr.co.callalin.toy.android.ui.secondpassword.presenter.verification;

import android.app.Activity;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordVerifyContract;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Asks for the second password to remove it.
 */
public class NXPSecondPasswordVerifyForUnregisterPresenter extends NXPSecondPasswordVerifyForJoinPresenter {

    public NXPSecondPasswordVerifyForUnregisterPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void setView(NXPSecondPasswordVerifyContract.View view) {
        // Called first: the default setup passes the unregister view type, then the title and
        // description are replaced here.
        super.setView(view);
        view.setTitle(localeManager.getString(R.string.npres_second_password_unregister));
        view.setSubDescriptionText(localeManager.getString(R.string.npres_second_password_unregister_description));
    }

    @Override
    protected int getViewType() {
        // Sets the look for setDefaultDisplayUI during super.setView.
        return VIEW_TYPE_UNREGISTER;
    }

    @Override
    protected void send(String password, NPListener listener) {
        // Its result goes through the base handling, so a Locked status ends this screen as a
        // failure too.
        secondPasswordManager.unregisterSecondPassword(password, listener);
    }
}
