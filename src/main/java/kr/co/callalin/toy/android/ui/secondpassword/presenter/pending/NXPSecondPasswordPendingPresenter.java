/*
 * Shared behaviour for the pending screens: the constructor reads the second-password and locale
 * singletons, and setView links this presenter and its view both ways. Confirm asks the manager
 * for the current state and reports it as success or failure. Resend triggers a reset request and
 * shows the outcome in a message box, CS opens the help center, and cancel reports a canceled
 * result. setView and setActionListener must both be called before any button is used, because the
 * finishing paths call the listener and then dismiss the view.
 */
package kr.co.callalin.toy.android.ui.secondpassword.presenter.pending;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.Map;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.secondpassword.NXPSecondPasswordManager;
import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.npaccount.secondpassword.result.NXToySecondPasswordResult;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.NXPActionListener;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordPendingContract;
import kr.co.callalin.toy.android.ui.secondpassword.presenter.NXPSecondPasswordResults;
import kr.co.callalin.toy.listener.NPListener;

abstract class NXPSecondPasswordPendingPresenter implements NXPSecondPasswordPendingContract.Presenter {
    public Activity activity;
    /**
     * Read once from the manager at construction, so later state changes are not reflected here.
     */
    public NXPSecondPasswordState status;
    public NXPSecondPasswordManager secondPasswordManager;
    public NXToyLocaleManager localeManager;
    public NXPSecondPasswordPendingContract.View pendingView;
    public NXPActionListener finishListener;


    public NXPSecondPasswordPendingPresenter(Activity activity) {
        this.activity = activity;

        secondPasswordManager = NXPSecondPasswordManager.getInstance();
        status = secondPasswordManager.getStatus();

        localeManager = NXToyLocaleManager.getInstance();
    }


    @Override
    public void setView(NXPSecondPasswordPendingContract.View view) {
        this.pendingView = view;
        this.pendingView.setPresenter(this);

        pendingView.setCSButtonText(localeManager.getString(R.string.npres_second_password_pending_view_cs_button_text));
    }


    @Override
    public void setActionListener(NXPActionListener listener) {
        this.finishListener = listener;
    }

    /**
     * The listener runs before the view is dismissed, so in the view handler a follow-up dialog
     * can open before this one closes. This path and onFail both need finishListener and
     * pendingView to be set.
     */
    @Override
    public void onSuccess(NXToyResult result) {
        NXToySecondPasswordResult nxToySecondPasswordResult = (NXToySecondPasswordResult) result;
        finishListener.onSuccess(nxToySecondPasswordResult);
        pendingView.onDismiss();
    }

    @Override
    public void onFail(NXToyResult result) {
        NXToySecondPasswordResult nxToySecondPasswordResult = (NXToySecondPasswordResult) result;
        finishListener.onFail(nxToySecondPasswordResult);
        pendingView.onDismiss();
    }


    /**
     * The positive button is always added and the negative one only when a listener is given.
     * Cancelling routes to the negative listener if present, otherwise to the positive one,
     * passing a null View. With both listeners null, as from onResendEmail, cancelling calls
     * nothing.
     */
    @Override
    public void showMessageBox(String message, final View.OnClickListener positiveListener, final View.OnClickListener negativeListener) {
        NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity);

        builder.setMessage(message)
                .setPositiveButton(localeManager.getString(R.string.npres_second_password_dialog_positive_button_text), positiveListener);

        if(negativeListener != null)
            builder.setNegativeButton(localeManager.getString(R.string.npres_second_password_dialog_negative_button_text), negativeListener);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(negativeListener != null)
                    negativeListener.onClick(null);
                else if(positiveListener != null)
                    positiveListener.onClick(null);
            }
        });

        builder.create().show();
    }

    @Override
    public void showCS() {
        NXBoardManager boardManager = NXBoardManager.getInstance(activity);
        boardManager.showHelpCenter(activity, (Map) null);
    }

    @Override
    public void onResendEmail() {

        // Any error code other than SUCCESS shows the resend-failure text. The screen stays open
        // and no result is sent to the listener either way.
        secondPasswordManager.resetSecondPassword(new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                int successType = NXToyErrorCode.SUCCESS.getCode();

                String message = localeManager.getString(R.string.npres_second_password_pending_view_resend_success_text);

                if(result.errorCode != successType) {
                    message = localeManager.getString(R.string.npres_second_password_error_message_register_resend_mail_fail);
                }

                showMessageBox(message, null, null);
            }
        });
    }


    /**
     * Tries the manager's email, then the session's email, then falls back to an empty string.
     */
    @Override
    public String getEmailId() {
        String emailId = secondPasswordManager.getEmailId();
        if(NXStringUtil.isNull(emailId)) {
            emailId = NXToySessionManager.getInstance().getSession().getEmailId();
        }
        if(NXStringUtil.isNull(emailId)) {
            emailId = "";
        }
        return emailId;
    }

    /**
     * Confirm ends the screen with the state the game server gives then.
     */
    @Override
    public void onConfirm() {
        // A SUCCESS code goes to onSuccess and any other code to onFail, and each of them
        // dismisses the view after notifying the listener.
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
        // Reports a canceled result built by NXPSecondPasswordResults; the view handler forwards
        // cancels to the caller unchanged.
        finishListener.onCancel(NXPSecondPasswordResults.canceled());
        pendingView.onDismiss();
    }
}
