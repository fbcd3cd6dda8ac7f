/*
 * Builds a change-password form from an inflated layout: a title, three masked password fields
 * (current, new and confirmation), a submit button and a cancel text. initView looks up each
 * widget once, sets its localized text, keyboard options and a text-change listener, and stores
 * the widgets used later in fields. Every edit clears that field's error and re-evaluates the
 * submit button, so the button becomes enabled only when all three fields are non-empty. Callers
 * attach click handlers, read the entered text, show per-field errors and clear fields through the
 * public methods, and each of these does nothing when its widget is absent from the layout.
 */
package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.text.Editable;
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
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPArenaChangePasswordView extends NXPRelativeLayout {
    /**
     * Widgets cached by initView; any of them stays null when the layout has no view with the
     * matching id, which is why most accessors check for null first.
     */
    private NXInputEditView currentPasswordInputEditView;
    private NXInputEditView passwordInputEditView;
    private NXInputEditView confirmPasswordInputEditView;

    private Button resetButton;
    private TextView orCancelTextView;

    public NXPArenaChangePasswordView(Context context) {
        super(context);
    }

    public NXPArenaChangePasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPArenaChangePasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // The locale is read once here, so every text set below uses this language until initView
        // runs again.
        final String locale = NXToyCommonPreferenceController.getInstance().getLocale();

        TextView titleTextView = (TextView)findViewById(R.id.nexon_arena_change_password_title);
        if(titleTextView != null) {
            titleTextView.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_change_password_title));
        }

        currentPasswordInputEditView = (NXInputEditView)findViewById(R.id.nexon_arena_change_password_current_password_edit_text);
        if(currentPasswordInputEditView != null) {
            // Asks for an ASCII-capable keyboard, keeps the input method from switching to its
            // full-screen extract editor, and shows a Done action key; all three password fields
            // use the same flags.
            currentPasswordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            // The text class with the password variation makes the platform mask the typed
            // characters.
            currentPasswordInputEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            currentPasswordInputEditView.setTransformationMethod();
            currentPasswordInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_verify_current_password_hint));
            currentPasswordInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An edit removes the stale error under this field before the button state is
                    // recomputed, so an old message never stays next to new input.
                    currentPasswordInputEditView.setErrorMessage("");

                    disableButtonIfCharSequenceIsZero();
                }
            });
        }

        passwordInputEditView = (NXInputEditView)findViewById(R.id.nexon_arena_change_password_password_edit_text);
        if(passwordInputEditView != null) {
            passwordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            passwordInputEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordInputEditView.setTransformationMethod();
            passwordInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_verify_new_password_hint));
            passwordInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    passwordInputEditView.setErrorMessage("");

                    disableButtonIfCharSequenceIsZero();
                }
            });
        }

        confirmPasswordInputEditView = (NXInputEditView)findViewById(R.id.nexon_arena_change_password_confirm_password_edit_text);

        if(confirmPasswordInputEditView != null) {
            confirmPasswordInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_verify_new_password_hint));
            confirmPasswordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            confirmPasswordInputEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            confirmPasswordInputEditView.setTransformationMethod();
            confirmPasswordInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_verify_new_password_confirm_hint));
            confirmPasswordInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    confirmPasswordInputEditView.setErrorMessage("");
                    disableButtonIfCharSequenceIsZero();
                }
            });
        }


        // Only the label is set here; the enabled state stays as the layout defines it until the
        // first edit or a call to setResetPasswordButtonEnabled.
        resetButton = (Button)findViewById(R.id.nexon_arena_change_password_reset);
        if(resetButton != null) {
            resetButton.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_verify));
        }

        orCancelTextView = (TextView)findViewById(R.id.nexon_arena_change_password_cancel);
        if(orCancelTextView != null) {
            orCancelTextView.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_cancel));
        }
    }

    /**
     * The close button is looked up on each call rather than cached, so a layout without that id
     * simply drops the listener.
     */
    public void setCloseButtonListener(NXClickListener clickListener) {
        ImageButton closeButton = (ImageButton) findViewById(R.id.closeBtn);
        if(closeButton == null) return;

        closeButton.setOnClickListener(clickListener);
    }

    public void setBackButtonListener(NXClickListener clickListener) {
        ImageButton backButton = (ImageButton) findViewById(R.id.backBtn);
        if(backButton == null) return;

        backButton.setOnClickListener(clickListener);
    }

    /**
     * Uses the cached button, so this must be called after initView has run for the listener to be
     * attached.
     */
    public void setResetPasswordButtonListener(NXClickListener clickListener) {
        if(resetButton == null) return;

        resetButton.setOnClickListener(clickListener);
    }

    public void setCancelButtonListener(NXClickListener clickListener) {
        if(orCancelTextView == null) return;

        orCancelTextView.setOnClickListener(clickListener);
    }

    /**
     * Returns null when the field is missing, so callers must check before reading the password.
     */
    public Editable getCurrentPasswordTextEditable() {
        if(currentPasswordInputEditView == null) return null;
        return currentPasswordInputEditView.getTextEditable();
    }

    public Editable getPasswordTextEditable() {
        if(passwordInputEditView == null) return null;
        return passwordInputEditView.getTextEditable();
    }


    public Editable getConfirmPasswordTextViewTextEditable() {
        if(confirmPasswordInputEditView == null) return null;
        return confirmPasswordInputEditView.getTextEditable();
    }

    /**
     * Shows an error under the current-password field; the field's own listener clears it again on
     * the next edit.
     */
    public void setCurrentPasswordErrorMessage(String message) {
        if(currentPasswordInputEditView == null) return;

        currentPasswordInputEditView.setErrorMessage(message);

    }

    public void setConfirmPasswordErrorMessage(String message) {
        if(confirmPasswordInputEditView == null) return;

        confirmPasswordInputEditView.setErrorMessage(message);
    }

    public void setPasswordErrorMessage(String message) {
        if(passwordInputEditView == null) return;

        passwordInputEditView.setErrorMessage(message);
    }

    /**
     * Sets the field to an empty string, which the length check in
     * disableButtonIfCharSequenceIsZero treats as an empty field.
     */
    public void clearCurrentPasswordText() {
        if(currentPasswordInputEditView == null) return;

        currentPasswordInputEditView.setText("");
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
     * Overrides the automatic enabling; the next edit in any of the three fields recomputes the
     * state and can replace this value.
     */
    public void setResetPasswordButtonEnabled(boolean isEnable) {
        if(resetButton == null) return;

        resetButton.setEnabled(isEnable);
    }

    /**
     * Requires that initView found the current-password field; it returns that field's text
     * length, which is 0 when empty.
     */
    public int getCurrentPasswordLength() {
        return currentPasswordInputEditView.getTextLength();
    }

    public int getPasswordLength() {
        return passwordInputEditView.getTextLength();
    }

    public int getConfirmPasswordLength() {
        return confirmPasswordInputEditView.getTextLength();
    }

    /**
     * Enables the submit button only when all three fields hold at least one character: with
     * current "abc" (3), new "" (0) and confirm "x" (1), the check fails at the new field and the
     * button is disabled. If any of the three fields was not found, the button is kept disabled,
     * and if the button itself is missing there is nothing to update.
     */
    private void disableButtonIfCharSequenceIsZero() {
        if(resetButton == null) {
            return;
        }

        if(currentPasswordInputEditView == null || passwordInputEditView == null || confirmPasswordInputEditView == null) {
            resetButton.setEnabled(false);
            return;
        }

        if(currentPasswordInputEditView.getTextLength() > 0 && passwordInputEditView.getTextLength() > 0 && confirmPasswordInputEditView.getTextLength() > 0) {
            resetButton.setEnabled(true);
        } else {
            resetButton.setEnabled(false);
        }
    }
}
