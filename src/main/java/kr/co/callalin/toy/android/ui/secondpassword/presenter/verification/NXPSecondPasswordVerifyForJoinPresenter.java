package kr.co.callalin.toy.android.ui.secondpassword.presenter.verification;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.secondpassword.NXPSecondPasswordManager;
import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.npaccount.secondpassword.result.NXToySecondPasswordResult;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.NXPActionListener;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordVerifyContract;
import kr.co.callalin.toy.android.ui.secondpassword.presenter.NXPSecondPasswordResults;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Asks for the second password before the game goes on. A wrong PIN stays on the screen with the
 * server's message; the PIN locked after too many tries ends the screen as a failure.
 */
public class NXPSecondPasswordVerifyForJoinPresenter implements NXPSecondPasswordVerifyContract.Presenter {

    /** The verify view's look: 0 the default, 1 the unregister screen's. */
    protected static final int VIEW_TYPE_DEFAULT = 0;
    protected static final int VIEW_TYPE_UNREGISTER = 1;

    protected final Activity activity;
    protected final NXPSecondPasswordManager secondPasswordManager = NXPSecondPasswordManager.getInstance();
    protected final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
    protected NXPSecondPasswordVerifyContract.View verifyView;
    protected NXPActionListener actionListener;

    public NXPSecondPasswordVerifyForJoinPresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setView(NXPSecondPasswordVerifyContract.View view) {
        verifyView = view;
        view.setPresenter(this);
        // getViewType is called here, so a subclass picks its look just by overriding it.
        view.setDefaultDisplayUI(activity.getResources().getConfiguration().orientation, getViewType());
        view.setTitle(localeManager.getString(R.string.npres_second_password_verify_title));
        view.setSubDescriptionText(localeManager.getString(R.string.npres_second_password_verify_description));
        view.setChangePasswordButtonText(localeManager.getString(R.string.npres_second_password_forgot));
    }

    /**
     * Overridden by the unregister screen to return VIEW_TYPE_UNREGISTER.
     */
    protected int getViewType() {
        return VIEW_TYPE_DEFAULT;
    }

    @Override
    public void setActionListener(NXPActionListener listener) {
        actionListener = listener;
    }

    @Override
    public void onVerifySecondPassword(String password) {
        send(password, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // Three outcomes: success ends the screen, a Locked status ends it as a failure,
                // and any other error keeps it open.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    actionListener.onSuccess(result);
                    verifyView.onDismiss();
                } else if (((NXToySecondPasswordResult) result).result.authStatus == NXPSecondPasswordState.Locked.getValue()) {
                    actionListener.onFail(result);
                    verifyView.onDismiss();
                } else {
                    // The input is cleared before the error text, so the player types the PIN
                    // afresh under the server's message.
                    verifyView.resetInputPassword();
                    verifyView.setErrorText(result.errorText);
                }
            }
        });
    }

    /**
     * Subclasses swap the server call here; the result handling above stays the same.
     */
    protected void send(String password, NPListener listener) {
        secondPasswordManager.verifySecondPassword(password, listener);
    }

    /** A forgotten PIN: the game server mails the player a reset. */
    @Override
    public void showChangePasswordView() {
        // A failed reset keeps the screen open with the error, so the player can still type the
        // PIN or try again.
        secondPasswordManager.resetSecondPassword(new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    actionListener.onSuccess(result);
                    verifyView.onDismiss();
                } else {
                    verifyView.setErrorText(result.errorText);
                }
            }
        });
    }

    @Override
    public void onCancel() {
        // The listener is told before the screen closes.
        actionListener.onCancel(NXPSecondPasswordResults.canceled());
        verifyView.onDismiss();
    }
}
