package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.request.NXToyMemberAccountRequest;
import kr.co.callalin.npaccount.auth.result.NXToyMemberAccountResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * Base of the dialogs whose accounts the game server keeps for one service (email, arena): one
 * container that shows one screen at a time, the calls to the game server's accounts, and the
 * answer to the result listener, given once. A sign-in answers the account's id, token and email
 * (KEY_ID, KEY_ACCESSTOKEN, KEY_EMAIL) and closes the dialog; a rejected input shows under its
 * field, other errors in the error alert. Closing it answers LOGIN_USER_CANCELED.
 */
public abstract class NXPMemberAccountDialogBase extends NPDialogBase {

    private static final String KEY_EMAIL = "email";

    /** Where the error of a rejected input shows. */
    protected interface ErrorText {
        void show(String message);
    }

    protected interface Answer {
        void onResult(NXToyMemberAccountResult result);
    }

    private final String service;
    private FrameLayout container;
    private NPAuthListener resultListener;
    private String localeCode;
    protected String email;

    protected NXPMemberAccountDialogBase(String service) {
        this.service = service;
    }

    /** The dialog's arguments: its theme and the email that it starts with. */
    protected static Bundle newArguments(Activity activity, String email) {
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_EMAIL, email);
        return args;
    }

    /** Shows the dialog's first screen. */
    protected abstract void showFirstView();

    public void setResultListener(NPAuthListener resultListener) {
        this.resultListener = resultListener;
    }

    protected String text(int resId) {
        return NXLocalizedString.getText(applicationContext, localeCode, resId);
    }

    protected NXClickListener click(final Runnable action) {
        return new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                action.run();
            }
        };
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T show(int layoutId) {
        // One screen at a time: the previous screen is removed, so going back rebuilds it and its
        // fields start empty (or with the kept email).
        container.removeAllViews();
        T view = (T) View.inflate(applicationContext, layoutId, null);
        container.addView(view);
        return view;
    }

    @Override
    public View createView() {
        localeCode = NXToyCommonPreferenceController.getInstance().getLocale();
        // getString with a default also turns a null stored email into "", so body() never sends
        // null.
        email = getArguments().getString(KEY_EMAIL, "");
        container = new FrameLayout(applicationContext);
        // The first screen is shown only after the container exists, because show() adds to it.
        showFirstView();
        return container;
    }

    protected Map<String, Object> body() {
        Map<String, Object> body = new HashMap<>();
        // body() returns a fresh map on each call, so one request's extra fields never leak into
        // another.
        body.put("email", email);
        return body;
    }

    protected void signIn(String action, String password, ErrorText errorText) {
        Map<String, Object> body = body();
        body.put("password", password);
        post(action, body, errorText, result -> {
            Bundle bundle = new Bundle();
            bundle.putString(NPAuthPlugin.KEY_ID, result.result.id);
            bundle.putString(NPAuthPlugin.KEY_ACCESSTOKEN, result.result.token);
            // The email answered is the one the dialog kept, not a value from the server.
            bundle.putString(NPAuthPlugin.KEY_EMAIL, email);
            deliver(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
            dismiss();
        });
    }

    /**
     * Calls the game server; a rejected input (TOYSERVER_AUTH_NOT_VALID) shows its error text,
     * any other error shows in the error alert.
     */
    protected void post(String action, Map<String, Object> body, final ErrorText errorText, final Answer answer) {
        showProgressDialog();
        NXToyRequestPostman.getInstance().postRequest(new NXToyMemberAccountRequest(service, action, body), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // The progress dialog is dismissed before the activity check, so it never stays on
                // screen.
                dismissProgressDialog();
                // If the activity is no longer running, the result is dropped; no screen changes
                // and no answer is given.
                if (isNotRunningActivity()) {
                    return;
                }
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    answer.onResult((NXToyMemberAccountResult) result);
                } else if (errorText != null && result.errorCode == NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode()) {
                    errorText.show(result.errorText + " (" + result.errorCode + ")");
                } else {
                    NXPArenaUtil.showErrorAlert(getActivity(), result.errorText, result.errorCode);
                }
            }
        });
    }

    protected void deliver(int code, String message, Bundle bundle) {
        // The listener is cleared before it is called, so only the first deliver answers; a later
        // close or second success is silent.
        NPAuthListener listener = resultListener;
        resultListener = null;
        if (listener != null) {
            listener.onResult(code, message, bundle);
        }
    }

    /** Answers the closing of the dialog. */
    protected void deliverCancel() {
        deliver(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), text(R.string.npres_logincancel), null);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a request runs, so a cancel cannot be answered before that
        // request's result.
        if (isShowingProgressDialog()) {
            return;
        }
        // The cancel is delivered before closing. After a success it sends nothing, because the
        // listener is already cleared.
        deliverCancel();
        super.onBackPressed();
    }
}
