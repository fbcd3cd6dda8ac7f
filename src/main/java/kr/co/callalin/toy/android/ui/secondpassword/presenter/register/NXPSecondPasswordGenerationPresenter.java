package kr.co.callalin.toy.android.ui.secondpassword.presenter.register;

import android.app.Activity;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.secondpassword.NXPSecondPasswordManager;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.NXPActionListener;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordRegisterContract;
import kr.co.callalin.toy.android.ui.secondpassword.presenter.NXPSecondPasswordResults;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Registers a new second password: the player's e-mail, the PIN twice and the terms; the game
 * server then mails the player to confirm.
 */
public class NXPSecondPasswordGenerationPresenter implements NXPSecondPasswordRegisterContract.Presenter {

    protected final Activity activity;
    protected final NXPSecondPasswordManager secondPasswordManager = NXPSecondPasswordManager.getInstance();
    protected final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
    protected NXPSecondPasswordRegisterContract.View registerView;
    protected NXPActionListener actionListener;

    public NXPSecondPasswordGenerationPresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setView(NXPSecondPasswordRegisterContract.View view) {
        // Kept for the result callback and the error messages, which both need the view later.
        registerView = view;
        view.setPresenter(this);
        view.setTitle(localeManager.getString(R.string.npres_second_password_register_title));
        view.setConfirmButtonText(localeManager.getString(R.string.confirm));
        // Confirm starts disabled.
        view.setConfirmButtonEnabled(false);
        view.setEmailInputEditTextHint(localeManager.getString(R.string.npres_second_password_email_hint));
        view.setPasswordInputEditTextHint(localeManager.getString(R.string.npres_second_password_password_hint));
        view.setConfirmPasswordInputEditTextHint(localeManager.getString(R.string.npres_second_password_confirm_password_hint));
        view.setTermsTitle(localeManager.getString(R.string.npres_second_password_terms_title));
        view.setTermsLayoutVisibility(View.VISIBLE);
        // Prefilled from the manager; the player can still edit it on this screen.
        view.setEmailId(secondPasswordManager.getEmailId());
    }

    @Override
    public void setActionListener(NXPActionListener listener) {
        actionListener = listener;
    }

    @Override
    public void onRegisterSecondPassword(String email, String password, String confirmPassword) {
        if (!NXStringUtil.isValidEmail(email)) {
            registerView.setEmailInvalidErrorMessage(localeManager.getString(R.string.npres_second_password_error_email));
            return;
        }
        if (!password.equals(confirmPassword)) {
            registerView.setPasswordInvalidErrorMessage(localeManager.getString(R.string.npres_second_password_error_password_mismatch));
            return;
        }
        send(email, password, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // Success and failure both end the screen; a failed registration is not retried
                // here.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    actionListener.onSuccess(result);
                } else {
                    actionListener.onFail(result);
                }
                // The listener hears the result before the screen closes.
                registerView.onDismiss();
            }
        });
    }

    /**
     * Subclasses swap the server call here; the listener must be called, or the screen never
     * closes.
     */
    protected void send(String email, String password, NPListener listener) {
        secondPasswordManager.registerSecondPassword(email, password, listener);
    }

    @Override
    public void showTerms() {
        // The confirm button has no action of its own.
        new NXPAlertDialog.Builder(activity)
                .setMessage(localeManager.getString(R.string.npres_second_password_terms))
                .setPositiveButton(localeManager.getString(R.string.confirm), null)
                .create().show();
    }

    @Override
    public void onCancel() {
        // The listener is told before the screen closes.
        actionListener.onCancel(NXPSecondPasswordResults.canceled());
        registerView.onDismiss();
    }
}
