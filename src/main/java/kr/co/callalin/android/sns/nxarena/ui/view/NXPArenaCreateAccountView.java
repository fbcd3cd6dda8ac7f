/*
 * Builds an account-creation form with a title, a description, an email-style id field, a masked
 * password field, an agreement message and a create button. initView finds each widget once, sets
 * localized texts, keyboard options and text-change listeners, and gives the id field initial
 * focus. Each edit clears that field's error and enables the create button only while both fields
 * are non-empty. Callers supply the agreement text, click handlers and error messages through the
 * public methods, which skip their work when the matching widget is missing.
 */
package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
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

public class NXPArenaCreateAccountView extends NXPRelativeLayout {

    private NXInputEditView idInputEditView;
    private NXInputEditView passwordInputEditView;
    private TextView agreementMessageTextView;
    private Button createAccountButton;

    public NXPArenaCreateAccountView(Context context) {
        super(context);
    }

    public NXPArenaCreateAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPArenaCreateAccountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // A single locale lookup serves all localized texts in this method.
        final String locale = NXToyCommonPreferenceController.getInstance().getLocale();

        TextView titleTextView = (TextView) findViewById(R.id.nexon_arena_create_account_title);
        if(titleTextView != null) {
            titleTextView.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_create_account));
        }

        TextView mainMessageTextView = (TextView) findViewById(R.id.nexon_arena_create_account_main_message);
        if(mainMessageTextView != null) {
            mainMessageTextView.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_create_account_description));
        }

        idInputEditView = (NXInputEditView) findViewById(R.id.nexon_arena_create_account_id_input_edit_view);
        if(idInputEditView != null) {
            idInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            // The email-address variation selects a keyboard suited to typing addresses, matching
            // the email hint set below.
            idInputEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // Gives the id field initial focus because it comes first in the form.
            idInputEditView.setFocus();
            idInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_email_hint));
            idInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    idInputEditView.setErrorMessage("");

                    disableButtonIfCharSequenceIsZero();
                }
            });
        }

        passwordInputEditView = (NXInputEditView) findViewById(R.id.nexon_arena_create_account_password_input_edit_view);
        if(passwordInputEditView != null){
            passwordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            passwordInputEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordInputEditView.setTransformationMethod();
            passwordInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_password_hint));
            passwordInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Goes through the public setter, which repeats the null check; the effect is
                    // the same as clearing the field's error directly.
                    setPasswordInputErrorMessage("");

                    disableButtonIfCharSequenceIsZero();
                }
            });
        }


        createAccountButton = (Button) findViewById(R.id.nexon_arena_create_account_create);
        if(createAccountButton != null){
            createAccountButton.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_create));
        }

        // Only cached here; its content comes from setAgreementMessageSpannable rather than from a
        // localized string.
        agreementMessageTextView = (TextView) findViewById(R.id.nexon_arena_create_account_agreement_message);

    }

    /**
     * Returns null, not an empty string, when the id field is missing, so callers must handle
     * null.
     */
    public String getIdText(){
        if(idInputEditView == null) return null;

        return idInputEditView.getText();
    }

    public void setIdText(String idText) {
        if(idInputEditView == null) return;

        idInputEditView.setText(idText);
    }

    public void setIdErrorMessage(String message) {
        if(idInputEditView == null) return;

        idInputEditView.setErrorMessage(message);
    }

    /**
     * Empties only the password and leaves the id as entered.
     */
    public void clearPasswordText() {
        if(passwordInputEditView == null) return;

        passwordInputEditView.clearText();
    }

    public void setPasswordInputErrorMessage(String message) {
        if(passwordInputEditView == null) return;

        passwordInputEditView.setErrorMessage(message);
    }

    /**
     * Sets the spannable first and then LinkMovementMethod, so clickable spans inside the text
     * respond to taps; without the movement method the links would show but not react.
     */
    public void setAgreementMessageSpannable(Spannable spannable) {
        if(agreementMessageTextView == null) return;
        agreementMessageTextView.setText(spannable);
        agreementMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setCreateAccountButtonEnabled(boolean isEnable) {
        if(createAccountButton == null) return;

        createAccountButton.setEnabled(isEnable);
    }

    /**
     * A disabled button receives no clicks, so taps are ignored while the edit listeners keep it
     * disabled.
     */
    public void setCreateButtonListener(NXClickListener clickListener) {
        if(createAccountButton == null) return;

        createAccountButton.setOnClickListener(clickListener);
    }
    public void setBackButtonListener(NXClickListener clickListener){
        ImageButton closeButton = (ImageButton) findViewById(R.id.backBtn);
        if(closeButton == null) return;

        closeButton.setOnClickListener(clickListener);
    }
    public void setCloseButtonListener(NXClickListener clickListener){
        ImageButton closeButton = (ImageButton) findViewById(R.id.closeBtn);
        if(closeButton == null) return;

        closeButton.setOnClickListener(clickListener);
    }

    public Editable getPasswordTextEditable() {
        if(passwordInputEditView == null) return null;

        return passwordInputEditView.getTextEditable();
    }

    /**
     * Requires that initView found the password field; it returns the field's current text length.
     */
    public int getPasswordLength() {
        return passwordInputEditView.getTextLength();
    }

    /**
     * Enables the create button only when both the id and the password have at least one
     * character: id "a@b" (3) with password "" (0) gives 3 > 0 && 0 > 0, which is false, so the
     * button is disabled. A missing input field keeps the button disabled, and a missing button
     * leaves nothing to update.
     */
    private void disableButtonIfCharSequenceIsZero() {
        if(createAccountButton == null) {
            return;
        }

        if(idInputEditView == null || passwordInputEditView == null) {
            createAccountButton.setEnabled(false);
            return;
        }

        if(idInputEditView.getTextLength() > 0 && passwordInputEditView.getTextLength() > 0) {
            createAccountButton.setEnabled(true);
        } else {
            createAccountButton.setEnabled(false);
        }
    }
}
