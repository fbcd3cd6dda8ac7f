package kr.co.callalin.toy.android.ui.secondpassword.presenter.setting;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.secondpassword.NXPSecondPasswordManager;
import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.NXPActionListener;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordSetupContract;
import kr.co.callalin.toy.android.ui.secondpassword.presenter.NXPSecondPasswordResults;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The settings of a registered second password. Changing it starts with a reset mail; removing it
 * goes on to the PIN check (the state Unregistered tells the handler so).
 */
public class NXPSecondPasswordSetupPresenter implements NXPSecondPasswordSetupContract.Presenter {

    private final NXPSecondPasswordManager secondPasswordManager = NXPSecondPasswordManager.getInstance();
    private final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
    private NXPSecondPasswordSetupContract.View setupView;
    private NXPActionListener actionListener;

    public NXPSecondPasswordSetupPresenter(Activity activity) {
    }

    @Override
    public void setView(NXPSecondPasswordSetupContract.View view) {
        setupView = view;
        view.setPresenter(this);
        view.setTitle(localeManager.getString(R.string.npres_second_password_setup_title));
        view.setChangePasswordButtonText(localeManager.getString(R.string.npres_second_password_change_title));
        view.setUnregisterButtonText(localeManager.getString(R.string.npres_second_password_unregister));
    }

    @Override
    public void setActionListener(NXPActionListener listener) {
        actionListener = listener;
    }

    @Override
    public void onChangePassword() {
        // Asks the server for a reset mail; success or failure, the screen ends.
        secondPasswordManager.resetSecondPassword(new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // The result goes to the handler as is, so it can open the reset pending screen or
                // show the error.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    actionListener.onSuccess(result);
                } else {
                    actionListener.onFail(result);
                }
                setupView.onDismiss();
            }
        });
    }

    @Override
    public void onUnregister() {
        // No server call here: the state Unregistered sends the handler on to the PIN check, where
        // the removal happens.
        actionListener.onSuccess(NXPSecondPasswordResults.nextState(NXPSecondPasswordState.Unregistered.getValue()));
        // Closed after the listener is told, as in the other actions.
        setupView.onDismiss();
    }

    @Override
    public void onCancel() {
        // The close button and the back key both end here.
        actionListener.onCancel(NXPSecondPasswordResults.canceled());
        setupView.onDismiss();
    }
}
