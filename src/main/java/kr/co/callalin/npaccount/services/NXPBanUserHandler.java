/*
 * Handles a result: when the error code is the banned-user code and the shared preference enables
 * the ban dialog, it shows a confirm dialog with the error text and code before passing the result
 * on. The result then goes to whichever receiver the chosen constructor stored. The ban callback
 * is told whether the user is banned and whether the dialog was used, while the wrapped listener
 * gets the raw result. Each receiver is cleared as it is called, so a later result reaches nobody.
 */
package kr.co.callalin.npaccount.services;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXActivityUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPBanUserHandler implements NPListener {
    public interface NXPBanUserCallback {
        void onHandled(final boolean isBanned, final boolean showErrorDialog, final NXToyResult result);
    }

    /**
     * Cleared in dispatchResult, but the popup keeps working because its runnable captures the
     * activity passed as a parameter.
     */
    private Activity activity;
    private NPListener npListener;
    private NXPBanUserCallback banUserCallback;

    public NXPBanUserHandler(@NonNull Activity activity, @Nullable NPListener npListener) {
        this.activity = activity;
        this.npListener = npListener;

        this.banUserCallback = null;
    }

    public NXPBanUserHandler(@NonNull Activity activity, @Nullable NXPBanUserCallback banUserCallback) {
        this.activity = activity;
        this.npListener = null;
        this.banUserCallback = banUserCallback;
    }

    @Override
    public void onResult(final NXToyResult result) {
        // A ban error alone shows no dialog. Both flags must be true, or the result is passed on
        // at once with the two flags as computed.
        final boolean isBanError = result.errorCode == NXToyErrorCode.AUTH_BANNED_USER.getCode();
        final boolean useBanDialog = NXToyCommonPreferenceController.getInstance().useBanDialog();
        if (isBanError && useBanDialog) {
            // The message is the text followed by the code in parentheses, e.g. text X with code 5
            // gives X(5).
            String message = result.errorText + "(" + result.errorCode + ")";
            showConfirmPopup(activity, message
                    , new PopupCallback() {
                        @Override
                        public void onDismiss() {
                            // Reached after the dialog is dismissed, so the result is delivered
                            // only once the user has seen the message.
                            dispatchResult(true, true, result);
                        }
                    });
        } else {
            dispatchResult(isBanError, useBanDialog, result);
        }
    }

    private void dispatchResult(final boolean isBanError, final boolean useBanDialog, final NXToyResult result) {
        activity = null;

        // Each receiver is copied to a local and its field nulled before the call, so a repeated
        // onResult notifies no one. The callback is called before the listener.
        final NXPBanUserCallback tCallback = banUserCallback;
        banUserCallback = null;
        if (tCallback != null) {
            tCallback.onHandled(isBanError, useBanDialog, result);
        }

        final NPListener tNpListener = npListener;
        npListener = null;
        if (tNpListener != null) {
            tNpListener.onResult(result);
        }
    }

    private void showConfirmPopup(@NonNull final Activity activity, final String message, @Nullable final PopupCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the activity is not running, no dialog is shown and the dismiss callback
                // runs right away, so the result is still delivered.
                if (NXActivityUtil.isNotRunningActivity(activity)) {
                    if (null != callback) {
                        callback.onDismiss();
                    }
                    return;
                }

                final String confirm = NXToyLocaleManager.getInstance(activity.getApplicationContext()).getString(R.string.confirm);
                new NXPAlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(confirm, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (callback != null) {
                                    callback.onDismiss();
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (callback != null) {
                                    callback.onDismiss();
                                }
                            }
                        })
                        .show();
            }
        });
    }

    interface PopupCallback {
        void onDismiss();
    }
}
