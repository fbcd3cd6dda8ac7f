package kr.co.callalin.toy.android.ui.secondpassword.presenter.register;

import android.app.Activity;
import android.view.View;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordRegisterContract;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Sets a new second password after a reset: the e-mail stays as registered and the terms are
 * already agreed.
 */
public class NXPSecondPasswordChangePasswordPresenter extends NXPSecondPasswordGenerationPresenter {

    public NXPSecondPasswordChangePasswordPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void setView(NXPSecondPasswordRegisterContract.View view) {
        // The base setup runs first: it prefills the registered e-mail, which this screen then
        // locks and keeps.
        super.setView(view);
        view.setTitle(localeManager.getString(R.string.npres_second_password_change_title));
        view.setEmailTextEditable(false);
        // Marked agreed and hidden, since the terms were agreed at registration.
        view.setTermsAgreementStatus(true);
        view.setTermsLayoutVisibility(View.GONE);
    }

    @Override
    protected void send(String email, String password, NPListener listener) {
        secondPasswordManager.changeSecondPassword(password, listener);
    }
}
