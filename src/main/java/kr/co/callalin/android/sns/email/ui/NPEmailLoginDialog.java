package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginCheckView;
import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginResetPasswordSuccessView;
import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginResetPasswordView;
import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginSignUpView;
import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginView;
import kr.co.callalin.android.sns.nxarena.ui.NXPMemberAccountDialogBase;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.npaccount.auth.request.NXToyMemberAccountRequest;

/**
 * The email sign-in: one dialog that steps through the email screens. The game server tells
 * whether the email has an account: then its password is asked (with the password reset, whose
 * mail the server sends), else a password to sign up with. A sign-in or sign-up answers the
 * account's id, token and email (KEY_ID, KEY_ACCESSTOKEN, KEY_EMAIL) and closes the dialog; a
 * rejected password shows under its field, other errors in the error alert. Closing it answers
 * LOGIN_USER_CANCELED.
 */
public class NPEmailLoginDialog extends NXPMemberAccountDialogBase {

    public static final String TAG = "NPEmailLoginDialog";

    /**
     * Fragments are rebuilt through this constructor, so the last email travels in the arguments
     * that newInstance sets.
     */
    public NPEmailLoginDialog() {
        super("email");
    }

    public static NPEmailLoginDialog newInstance(Activity activity, String lastEmail) {
        NPEmailLoginDialog dialog = new NPEmailLoginDialog();
        dialog.setArguments(newArguments(activity, lastEmail));
        return dialog;
    }

    @Override
    protected void showFirstView() {
        showCheckView();
    }

    private void showCheckView() {
        final NXPEmailLoginCheckView view = show(R.layout.nxp_email_login_check_view);
        // The first screen has nothing to go back to; close answers through onBackPressed.
        view.setBackButtonInvisible();
        view.setTitle(text(R.string.nplogin_type_email_btn));
        view.setEditHint(text(R.string.npres_auth_arena_email_hint));
        view.setIdText(email);
        view.setOnCloseButtonClickListener(click(this::onBackPressed));
        view.setEditListener(new NXInputEditView.NPTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the error shown under the field.
                view.setErrorMessage("");
            }
        });
        view.setContinueButton(text(R.string.npres_auth_email_continue), click(() -> {
            // The check view's getPasswordText answers its email field.
            email = view.getPasswordText().trim();
            // An invalid email stops here, before any request, with the error under the field.
            if (!NXStringUtil.isValidEmail(email)) {
                view.setErrorMessage(text(R.string.npres_auth_arena_invalid_email));
                return;
            }
            // Check errors show under the email field; exists picks the password screen for a
            // known email, sign-up otherwise.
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
        // Back returns to the email check, where the email can be changed.
        view.setOnBackButtonClickListener(click(this::showCheckView));
        view.setForgotButton(text(R.string.npres_auth_arena_forgot_password), click(this::showResetPasswordView));
        view.setLoginButton(text(R.string.nplogin_login), click(() -> {
            String password = view.getPasswordText();
            // The field is emptied before the request, so a failed attempt leaves no password in
            // it.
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
        // The reset screens go back to the password screen, not to the email check.
        view.setOnBackButtonClickListener(click(this::showLoginView));
        // No error handler is passed here; on success the sent screen names the email the mail
        // went to.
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
        // Back and the button both lead to the password screen for the same email.
        view.setGoBackButton(text(R.string.nplogin_login), click(this::showLoginView));
    }

    @Override
    protected void signIn(String action, String password, ErrorText errorText) {
        // A null or empty password is rejected here, before the base class sends anything.
        if (NXStringUtil.isNullOrEmpty(password)) {
            errorText.show(text(R.string.nplogin_need_pw));
            return;
        }
        super.signIn(action, password, errorText);
    }
}
