package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginCheckView;
import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginResetPasswordSuccessView;
import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginResetPasswordView;
import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginSignUpView;
import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginView;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.request.NXToyMemberAccountRequest;
import kr.co.callalin.npaccount.auth.result.NXToyMemberAccountResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * The email sign-in: one dialog that steps through the email screens. The game server tells
 * whether the email has an account: then its password is asked (with the password reset, whose
 * mail the server sends), else a password to sign up with. A sign-in or sign-up answers the
 * account's id, token and email (KEY_ID, KEY_ACCESSTOKEN, KEY_EMAIL) and closes the dialog; a
 * rejected password shows under its field, other errors in the error alert. Closing it answers
 * LOGIN_USER_CANCELED.
 */
public class NPEmailLoginDialog extends NPDialogBase {

    public static final String TAG = "NPEmailLoginDialog";
    private static final String SERVICE = "email";
    private static final String KEY_EMAIL = "email";

    /** Where the error of a rejected input shows. */
    private interface ErrorText {
        void show(String message);
    }

    private interface Answer {
        void onResult(NXToyMemberAccountResult result);
    }

    private FrameLayout container;
    private NPAuthListener resultListener;
    private String localeCode;
    private String email;

    public static NPEmailLoginDialog newInstance(Activity activity, String lastEmail) {
        NPEmailLoginDialog dialog = new NPEmailLoginDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_EMAIL, lastEmail);
        dialog.setArguments(args);
        return dialog;
    }

    public void setResultListener(NPAuthListener resultListener) {
        this.resultListener = resultListener;
    }

    private String text(int resId) {
        return NXLocalizedString.getText(applicationContext, localeCode, resId);
    }

    private NXClickListener click(final Runnable action) {
        return new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                action.run();
            }
        };
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T show(int layoutId) {
        container.removeAllViews();
        T view = (T) View.inflate(applicationContext, layoutId, null);
        container.addView(view);
        return view;
    }

    @Override
    public View createView() {
        localeCode = NXToyCommonPreferenceController.getInstance().getLocale();
        email = getArguments().getString(KEY_EMAIL, "");
        container = new FrameLayout(applicationContext);
        showCheckView();
        return container;
    }

    private void showCheckView() {
        final NXPEmailLoginCheckView view = show(R.layout.nxp_email_login_check_view);
        view.setBackButtonInvisible();
        view.setTitle(text(R.string.nplogin_type_email_btn));
        view.setEditHint(text(R.string.npres_auth_arena_email_hint));
        view.setIdText(email);
        view.setOnCloseButtonClickListener(click(this::onBackPressed));
        view.setEditListener(new NXInputEditView.NPTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                view.setErrorMessage("");
            }
        });
        view.setContinueButton(text(R.string.npres_auth_email_continue), click(() -> {
            // The check view's getPasswordText answers its email field.
            email = view.getPasswordText().trim();
            if (!NXStringUtil.isValidEmail(email)) {
                view.setErrorMessage(text(R.string.npres_auth_arena_invalid_email));
                return;
            }
            post(NXToyMemberAccountRequest.CHECK, body(), view::setErrorMessage, result -> {
                if (result.result.exists) {
                    showLoginView();
                } else {
                    showSignUpView();
                }
            });
        }));
    }

    private void showLoginView() {
        final NXPEmailLoginView view = show(R.layout.nxp_email_login_view);
        view.setTitle(text(R.string.nplogin_type_email_btn));
        view.setIdText(email);
        view.setEditHint(text(R.string.nplogin_pw_hint));
        view.setOnCloseButtonClickListener(click(this::onBackPressed));
        view.setOnBackButtonClickListener(click(this::showCheckView));
        view.setForgotButton(text(R.string.npres_auth_arena_forgot_password), click(this::showResetPasswordView));
        view.setLoginButton(text(R.string.nplogin_login), click(() -> {
            String password = view.getPasswordText();
            view.setPasswordText("");
            signIn(NXToyMemberAccountRequest.LOGIN, password, view::setErrorMessage);
        }));
    }

    private void showSignUpView() {
        final NXPEmailLoginSignUpView view = show(R.layout.nxp_email_login_sign_up_view);
        view.setTitle(text(R.string.nplogin_join_btn));
        view.setDescriptionText(text(R.string.npres_auth_email_sign_up_description));
        view.setIdText(email);
        view.setEditHint(text(R.string.nplogin_pw_hint));
        view.setOnCloseButtonClickListener(click(this::onBackPressed));
        view.setOnBackButtonClickListener(click(this::showCheckView));
        view.setTermsPolicyTextView(text(R.string.npres_auth_arena_terms_privacy_policy_text),
                click(() -> NXPArenaUtil.showWeb(getActivity(), NXPArenaUtil.getTermURL())));
        view.setSignUpButton(text(R.string.npres_auth_arena_create), click(() ->
                signIn(NXToyMemberAccountRequest.SIGN_UP, view.getPasswordText(), view::setErrorMessage)));
    }

    private void showResetPasswordView() {
        NXPEmailLoginResetPasswordView view = show(R.layout.nxp_email_login_reset_password_view);
        view.setTitle(text(R.string.nplogin_searchpw_btn));
        view.setEmail(email);
        view.setOnCloseButtonClickListener(click(this::onBackPressed));
        view.setOnBackButtonClickListener(click(this::showLoginView));
        view.setResetPasswordButton(text(R.string.npres_auth_email_reset_password_send), click(() ->
                post(NXToyMemberAccountRequest.SEND_CODE, body(), null, result -> showResetPasswordSuccessView())));
    }

    private void showResetPasswordSuccessView() {
        NXPEmailLoginResetPasswordSuccessView view = show(R.layout.nxp_email_login_reset_password_success_view);
        view.setTitle(text(R.string.nplogin_searchpw_btn));
        view.setMainMessage(text(R.string.npres_auth_email_reset_password_sent));
        view.setSubMessage(email);
        view.setOnCloseButtonClickListener(click(this::onBackPressed));
        view.setOnBackButtonClickListener(click(this::showLoginView));
        view.setGoBackButton(text(R.string.nplogin_login), click(this::showLoginView));
    }

    private Map<String, Object> body() {
        Map<String, Object> body = new HashMap<>();
        body.put("email", email);
        return body;
    }

    private void signIn(String action, String password, ErrorText errorText) {
        if (NXStringUtil.isNullOrEmpty(password)) {
            errorText.show(text(R.string.nplogin_need_pw));
            return;
        }
        Map<String, Object> body = body();
        body.put("password", password);
        post(action, body, errorText, result -> {
            Bundle bundle = new Bundle();
            bundle.putString(NPAuthPlugin.KEY_ID, result.result.id);
            bundle.putString(NPAuthPlugin.KEY_ACCESSTOKEN, result.result.token);
            bundle.putString(NPAuthPlugin.KEY_EMAIL, email);
            deliver(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
            dismiss();
        });
    }

    /**
     * Calls the game server; a rejected input (TOYSERVER_AUTH_NOT_VALID) shows its error text,
     * any other error shows in the error alert.
     */
    private void post(String action, Map<String, Object> body, final ErrorText errorText, final Answer answer) {
        showProgressDialog();
        NXToyRequestPostman.getInstance().postRequest(new NXToyMemberAccountRequest(SERVICE, action, body), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                dismissProgressDialog();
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

    private void deliver(int code, String message, Bundle bundle) {
        NPAuthListener listener = resultListener;
        resultListener = null;
        if (listener != null) {
            listener.onResult(code, message, bundle);
        }
    }

    @Override
    public void onBackPressed() {
        if (isShowingProgressDialog()) {
            return;
        }
        deliver(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), text(R.string.npres_logincancel), null);
        super.onBackPressed();
    }
}
