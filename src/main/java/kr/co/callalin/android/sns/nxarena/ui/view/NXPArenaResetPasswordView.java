/*
 * Builds the reset-password form: a numeric code field capped at six digits with a resend action
 * on its right, a new-password field, a confirm field, and reset, cancel, close and back controls.
 * initView looks up each child by id and fills in localized text for the stored locale. It also
 * gives each of the three fields a change listener that clears that field's error and recomputes
 * whether reset may be pressed. Callers attach click handlers through the setters, read the code
 * and passwords back, and push error messages into a specific field. Most accessors return
 * quietly, or return null or an empty string, when their child view is missing from the layout.
 */
package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.NXRightClickableEditTextView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPArenaResetPasswordView extends NXPRelativeLayout {

    /**
     * Maximum number of code characters the length filter accepts. Together with the
     * greater-than-five check in disableButtonIfCharSequenceIsZero, this means reset needs exactly
     * six digits.
     */
    private static final int INPUT_FILTER_MAX_LENGTH_CODE = 6;
    private TextView                            titleTextView;
    private NXRightClickableEditTextView        codeInputEditView;
    private NXInputEditView                     passwordInputEditView;
    private NXInputEditView                     confirmPasswordInputEditView;
    private Button                              resetButton;
    private TextView                            orCancelTextView;

    public NXPArenaResetPasswordView(Context context) {
        super(context);
    }

    public NXPArenaResetPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPArenaResetPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // The locale is read once here and reused by the localized lookups below, so the labels in
        // this form share one preference value.
        String locale = NXToyCommonPreferenceController.getInstance().getLocale();
        // Kept as a field so setTitle can change the title later. Unlike the sibling screens, no
        // default title text is set here.
        titleTextView = (TextView) findViewById(R.id.nexon_arena_reset_password_title);

        TextView messageTextView = (TextView) findViewById(R.id.nexon_arena_reset_password_main_message);
        if(messageTextView != null)
            messageTextView.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_reset_password_verify_description));

        codeInputEditView = (NXRightClickableEditTextView) findViewById(R.id.nexon_arena_reset_password_code_edit_text); {
            if(codeInputEditView != null) {
                // LengthFilter drops any characters past the sixth, including pasted text, so the
                // code field never holds more than six characters.
                InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(INPUT_FILTER_MAX_LENGTH_CODE) };
                codeInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_verify_code_hint));
                codeInputEditView.setFocus();
                codeInputEditView.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Shows a Done action, suppresses the full-screen extract editor in landscape, and
                // asks for an ASCII-capable keyboard.
                codeInputEditView.setImeOption(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_FORCE_ASCII);
                codeInputEditView.setFilter(filters);
                codeInputEditView.setListener(new NXRightClickableEditTextView.NPTextChangedListener() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Any edit clears a stale code error. The button state is then recomputed
                        // from all three fields, not just this one.
                        codeInputEditView.setErrorMessage("");
                        disableButtonIfCharSequenceIsZero();
                    }
                });
                // The right-hand button is labelled as resend. Its click handler is supplied later
                // through setResendButtonListener.
                codeInputEditView.setRightButtonText(NXLocalizedString.getText(getContext(), NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_reset_password_resend));
            }
        }

        passwordInputEditView = (NXInputEditView) findViewById(R.id.nexon_arena_reset_password_password_edit_text); {
            if(passwordInputEditView != null) {
                passwordInputEditView.setImeOption(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_FORCE_ASCII);
                passwordInputEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordInputEditView.setTransformationMethod();
                passwordInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_verify_new_password_hint));
                passwordInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Clears only this field's error, then reuses the same three-field check
                        // as the code field.
                        passwordInputEditView.setErrorMessage("");
                        disableButtonIfCharSequenceIsZero();
                    }
                });
            }
        }

        confirmPasswordInputEditView = (NXInputEditView) findViewById(R.id.nexon_arena_reset_password_confirm_edit_text); {
            if(confirmPasswordInputEditView != null) {
                confirmPasswordInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_verify_new_password_hint));
                confirmPasswordInputEditView.setImeOption(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_FORCE_ASCII);
                confirmPasswordInputEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                confirmPasswordInputEditView.setTransformationMethod();
                confirmPasswordInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_verify_new_password_confirm_hint));
                confirmPasswordInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Same pattern as the other fields, so an edit here can enable reset when
                        // the code and password fields are already filled.
                        confirmPasswordInputEditView.setErrorMessage("");
                        disableButtonIfCharSequenceIsZero();
                    }
                });
            }
        }

        resetButton = (Button) findViewById(R.id.nexon_arena_reset_password_reset); {
            if(resetButton != null) {
                // The reset button starts in whatever enabled state the layout gives it. Only a
                // text change or setResetPasswordButtonEnabled alters it.
                resetButton.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_verify));
            }
        }

        orCancelTextView = (TextView) findViewById(R.id.nexon_arena_reset_password_cancel); {
            if(orCancelTextView != null) {
                orCancelTextView.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_cancel));
            }
        }
    }

    /**
     * The close button is looked up by id on each call rather than cached. If the layout has no
     * such button, the listener is silently not attached.
     */
    public void setCloseButtonListener(NXClickListener listener) {
        ImageButton closeButton = findViewById(R.id.closeBtn);
        if(closeButton == null) return;
        closeButton.setOnClickListener(listener);
    }

    public void setBackButtonListener(NXClickListener listener) {
        ImageButton backButton = findViewById(R.id.backBtn);
        if(backButton == null) return;
        backButton.setOnClickListener(listener);
    }

    public void setResetPasswordButtonListener(NXClickListener listener) {
        if(resetButton == null) return;
        resetButton.setOnClickListener(listener);
    }

    /**
     * The resend handler goes to the right-hand button inside the code field, not to a separate
     * view.
     */
    public void setResendButtonListener(NXClickListener listener) {
        if(codeInputEditView == null) return;
        codeInputEditView.setRightButtonListener(listener);
    }

    public void setCancelButtonListener(NXClickListener listener) {
        if(orCancelTextView == null) return;
        orCancelTextView.setOnClickListener(listener);
    }

    public void setTitle(String text) {
        if(titleTextView == null) return;
        titleTextView.setText(text);
    }

    /**
     * Returns null, not an empty value, when the field is missing, so callers must null-check
     * before reading the text.
     */
    public Editable getPasswordTextEditable() {
        if(passwordInputEditView == null) return null;
        return passwordInputEditView.getTextEditable();
    }

    public Editable getConfirmPasswordTextEditable() {
        if(confirmPasswordInputEditView == null) return null;
        return confirmPasswordInputEditView.getTextEditable();
    }

    /**
     * Returns an empty string when the field is missing, unlike the password getters, which return
     * null.
     */
    public String getCodeText() {
        if(codeInputEditView == null) return "";
        return codeInputEditView.getText();
    }

    /**
     * Clearing the text goes through the field's change path, so the reset button state may be
     * recomputed as a result.
     */
    public void clearCode() {
        if(codeInputEditView == null) return;
        codeInputEditView.setText("");
    }

    public void setVerificationCodeErrorMessage(String message) {
        if(codeInputEditView == null) return;
        codeInputEditView.setErrorMessage(message);
    }

    public void setConfirmPasswordErrorMessage(String message) {
        if(confirmPasswordInputEditView == null) return;
        confirmPasswordInputEditView.setErrorMessage(message);
    }

    public void setPasswordErrorMessage(String message) {
        if(passwordInputEditView == null) return;
        passwordInputEditView.setErrorMessage(message);
    }

    public void clearPasswordText() {
        if(passwordInputEditView == null) return;
        passwordInputEditView.setText("");
    }

    public void clearConfirmPasswordText() {
        if(confirmPasswordInputEditView == null) return;
        confirmPasswordInputEditView.setText("");
    }

    /**
     * Lets a caller force the button state, for example while a request is running. The next edit
     * in any field overrides it through disableButtonIfCharSequenceIsZero.
     */
    public void setResetPasswordButtonEnabled(boolean enable) {
        if(resetButton == null) return;
        resetButton.setEnabled(enable);
    }

    public int getPasswordLength() {
        return passwordInputEditView.getTextLength();
    }

    public int getConfirmPasswordLength() {
        return confirmPasswordInputEditView.getTextLength();
    }

    /**
     * Enables reset only when all three fields exist, the code has more than five characters and
     * both password fields are non-empty. Otherwise it disables reset. Whether the two passwords
     * match is not checked here.
     */
    private void disableButtonIfCharSequenceIsZero() {
        if(resetButton == null) return;
        if(codeInputEditView != null
                && passwordInputEditView != null
                && confirmPasswordInputEditView != null) {
            // With the six-character cap this means exactly six digits. Code "12345", password "a"
            // and confirm "b" leave reset disabled; adding a sixth digit ("123456") enables it.
            if( codeInputEditView.getTextLength() > 5
                && passwordInputEditView.getTextLength() > 0
                && confirmPasswordInputEditView.getTextLength() > 0 ) {
                resetButton.setEnabled(true);
            }
            else
                resetButton.setEnabled(false);
        }
        else
            resetButton.setEnabled(false);
    }
}
