package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaChangePasswordView;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaCreateAccountView;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaLoginView;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaResetPasswordView;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaSendCodeView;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaVerificationCodeView;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.view.NXRightClickableEditTextView;
import kr.co.callalin.npaccount.auth.request.NXToyMemberAccountRequest;

/**
 * The arena membership's screens in one dialog, its accounts being kept by the game server. From
 * the login: create an account (its agreement's terms and privacy links open their pages), or a
 * forgotten password: send a code to the email, verify it, then set a new password with it. A
 * sign-in or a new account answers the account's id, token and email (KEY_ID, KEY_ACCESSTOKEN,
 * KEY_EMAIL) and closes the dialog. Given the signed-in account's token, the dialog changes its
 * password instead. A rejected input shows under its field, other errors in the error alert.
 * Closing it answers LOGIN_USER_CANCELED (USER_CANCEL for the password change).
 */
public class NXPArenaAccountDialog extends NXPMemberAccountDialogBase {

    public static final String TAG = "NXPArenaAccountDialog";
    private static final String KEY_TOKEN = "token";

    private String token;

    public NXPArenaAccountDialog() {
        super("arena");
    }

    /** The login; with the signed-in account's token (else null), its password change. */
    public static NXPArenaAccountDialog newInstance(Activity activity, String email, String token) {
        NXPArenaAccountDialog dialog = new NXPArenaAccountDialog();
        Bundle args = newArguments(activity, email);
        args.putString(KEY_TOKEN, token);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void showFirstView() {
        // The token decides the first screen and also which code deliverCancel answers, so it is
        // read before either can run.
        token = getArguments().getString(KEY_TOKEN);
        if (token == null) {
            showLoginView();
        } else {
            showChangePasswordView();
        }
    }

    private void showLoginView() {
        final NXPArenaLoginView view = show(R.layout.nxp_arena_login_view);
        view.setIdText(email);
        view.setCloseButtonListener(click(this::onBackPressed));
        view.setCreateAccountButtonListener(click(this::showCreateAccountView));
        view.setForgotPasswordButtonListener(click(this::showSendCodeView));
        view.setLoginButtonListener(click(() -> {
            String password = view.getPasswordTextEditable().toString();
            // The field is cleared before the email check, so a rejected email also means the
            // password must be typed again.
            view.clearPasswordText();
            // validEmail keeps the trimmed email, and signIn's body() sends it; the check must
            // come first.
            if (validEmail(view.getIdText(), view::setIdErrorMessage)) {
                signIn(NXToyMemberAccountRequest.LOGIN, password, view::setPasswordErrorMessage);
            }
        }));
    }

    private void showCreateAccountView() {
        final NXPArenaCreateAccountView view = show(R.layout.nxp_arena_create_account_view);
        view.setIdText(email);
        view.setCloseButtonListener(click(this::onBackPressed));
        view.setBackButtonListener(click(this::showLoginView));
        List<NXPArenaUtil.NXClickableSpan> links = new ArrayList<>();
        links.add(new NXPArenaUtil.NXClickableSpan(text(R.string.npres_auth_arena_terms_of_use_link), link(NXPArenaUtil.getTermURL())));
        links.add(new NXPArenaUtil.NXClickableSpan(text(R.string.npres_auth_arena_privacy_policy_link), link(NXPArenaUtil.getPolicyURL())));
        Spannable agreement = NXPArenaUtil.makeSpannable(text(R.string.npres_auth_arena_terms_privacy_policy_text), links);
        view.setAgreementMessageSpannable(agreement);
        view.setCreateButtonListener(click(() -> {
            if (validEmail(view.getIdText(), view::setIdErrorMessage)) {
                // Unlike the login, the password stays in its field, and a rejected one shows
                // under the password input.
                signIn(NXToyMemberAccountRequest.SIGN_UP, view.getPasswordTextEditable().toString(), view::setPasswordInputErrorMessage);
            }
        }));
    }

    private ClickableSpan link(final String url) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NXPArenaUtil.showWeb(getActivity(), url);
            }
        };
    }

    private void showSendCodeView() {
        final NXPArenaSendCodeView view = show(R.layout.nxp_arena_send_code_view);
        view.setCloseButtonListener(click(this::onBackPressed));
        view.setBackButtonListener(click(this::showLoginView));
        view.setCancelButtonListener(click(this::showLoginView));
        view.setSendCodeButtonListener(click(() -> {
            if (validEmail(view.getIdText(), view::setIdErrorMessage)) {
                // body() sends the email that validEmail just kept. A rejected email shows under
                // the ID field; on success the code screen follows.
                post(NXToyMemberAccountRequest.SEND_CODE, body(), view::setIdErrorMessage, result -> showVerificationCodeView());
            }
        }));
    }

    private void showVerificationCodeView() {
        final NXPArenaVerificationCodeView view = show(R.layout.nxp_arena_verification_code_view);
        view.setCloseButtonListener(click(this::onBackPressed));
        view.setBackButtonListener(click(this::showSendCodeView));
        view.setCancelButtonListener(click(this::showLoginView));
        // With a null ErrorText, every failed resend goes to the error alert. Success only empties
        // the code field.
        view.setResendButtonListener(click(() -> post(NXToyMemberAccountRequest.SEND_CODE, body(), null, result -> view.clearCode())));
        view.setVerifyCodeButtonListener(click(() -> {
            // The verified code is carried forward and prefilled on the reset screen, where the
            // server takes it again.
            final String code = view.getVerificationCodeText();
            Map<String, Object> body = body();
            body.put("code", code);
            post(NXToyMemberAccountRequest.VERIFY_CODE, body, view::setCodeErrorMessage, result -> showResetPasswordView(code));
        }));
    }

    private void showResetPasswordView(String code) {
        final NXPArenaResetPasswordView view = show(R.layout.nxp_arena_reset_password_view);
        view.setTitle(text(R.string.npres_auth_arena_reset_password_title));
        // The code verified on the screen before.
        ((NXRightClickableEditTextView) view.findViewById(R.id.nexon_arena_reset_password_code_edit_text)).setText(code);
        view.setCloseButtonListener(click(this::onBackPressed));
        view.setBackButtonListener(click(this::showVerificationCodeView));
        view.setCancelButtonListener(click(this::showLoginView));
        view.setResendButtonListener(click(() -> post(NXToyMemberAccountRequest.SEND_CODE, body(), null, result -> view.clearCode())));
        view.setResetPasswordButtonListener(click(() -> {
            String password = view.getPasswordTextEditable().toString();
            // A mismatch is caught here and no request is sent.
            if (!password.equals(view.getConfirmPasswordTextEditable().toString())) {
                view.setConfirmPasswordErrorMessage(text(R.string.npres_auth_arena_password_mismatch));
                return;
            }
            Map<String, Object> body = body();
            // The code is read back from the field, because the user may have edited the prefilled
            // value.
            body.put("code", view.getCodeText());
            body.put("password", password);
            // After a reset the user returns to the login, whose ID field still shows the email
            // kept for the code.
            post(NXToyMemberAccountRequest.RESET_PASSWORD, body, view::setVerificationCodeErrorMessage, result -> showLoginView());
        }));
    }

    private void showChangePasswordView() {
        final NXPArenaChangePasswordView view = show(R.layout.nxp_arena_change_password_view);
        view.setCloseButtonListener(click(this::onBackPressed));
        view.setBackButtonListener(click(this::onBackPressed));
        view.setCancelButtonListener(click(this::onBackPressed));
        view.setResetPasswordButtonListener(click(() -> {
            String password = view.getPasswordTextEditable().toString();
            if (!password.equals(view.getConfirmPasswordTextViewTextEditable().toString())) {
                view.setConfirmPasswordErrorMessage(text(R.string.npres_auth_arena_password_mismatch));
                return;
            }
            // This map is built without body(), because the account is named by its token rather
            // than by the email.
            Map<String, Object> body = new HashMap<>();
            body.put("token", token);
            body.put("password", view.getCurrentPasswordTextEditable().toString());
            body.put("newPassword", password);
            post(NXToyMemberAccountRequest.CHANGE_PASSWORD, body, view::setCurrentPasswordErrorMessage, result -> {
                // Success answers an empty bundle; no id or token is given back for a password
                // change.
                deliver(NXToyErrorCode.SUCCESS.getCode(), "", new Bundle());
                dismiss();
            });
        }));
    }

    /** Takes the typed email when it is one, else shows why not. */
    private boolean validEmail(String id, ErrorText errorText) {
        if (!NXStringUtil.isValidEmail(id.trim())) {
            errorText.show(text(R.string.npres_auth_arena_invalid_email));
            return false;
        }
        email = id.trim();
        return true;
    }

    @Override
    protected void deliverCancel() {
        // The login answers LOGIN_USER_CANCELED, while the password change answers USER_CANCEL, as
        // NXPArena's caller expects.
        if (token == null) {
            super.deliverCancel();
        } else {
            deliver(NXToyErrorCode.USER_CANCEL.getCode(), "", null);
        }
    }
}
