/*
 * Builds the code-verification step: a numeric code field capped at six digits with a resend
 * action on its right, a separate message area for code errors, a verify button, and cancel, close
 * and back controls. initView localizes labels using the stored locale. The field's listener
 * clears the message area and enables verify only once six digits are present; at that length it
 * also hides the soft keyboard. Callers attach handlers through the setters, read the code with
 * getVerificationCodeText and show failures with setCodeErrorMessage.
 */
package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.NXRightClickableEditTextView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPArenaVerificationCodeView extends NXPRelativeLayout {

    /**
     * Maximum length for the code filter. The checks for a length greater than five in this class
     * treat reaching this cap as the code being complete.
     */
    private static final int INPUT_FILTER_MAX_LENGTH_CODE = 6;
    private NXRightClickableEditTextView codeInputTextView;
    private TextView errorMessageTextView;
    private Button verifyButton;
    private TextView orCancelTextView;

    public NXPArenaVerificationCodeView(Context context) {
        super(context);
    }

    public NXPArenaVerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPArenaVerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        String locale = NXToyCommonPreferenceController.getInstance().getLocale();
        TextView title = (TextView) findViewById(R.id.nexon_arena_verify_code_title);
        if(title != null)
            title.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_email_verify_title));

        TextView mainMessage = (TextView) findViewById(R.id.nexon_arena_verify_code_main_message);
        if(mainMessage != null)
            mainMessage.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_reset_password_verify_description));

        codeInputTextView = (NXRightClickableEditTextView) findViewById(R.id.nexon_arena_verify_code_code_edit_text);
        if(codeInputTextView != null) {
            // LengthFilter drops characters past the sixth, so a length greater than five below
            // can only mean exactly six.
            InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(INPUT_FILTER_MAX_LENGTH_CODE) };
            codeInputTextView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_verify_code_hint));
            codeInputTextView.setFocus();
            codeInputTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
            codeInputTextView.setImeOption(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_FORCE_ASCII);
            codeInputTextView.setFilter(filters);
            codeInputTextView.setListener(new NXRightClickableEditTextView.NPTextChangedListener() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clears the separate message area rather than an error inside the field,
                    // because setCodeErrorMessage writes to tvMessageArea.
                    setCodeErrorMessage("");
                    disableButtonIfCharSequenceIsZero(s);

                    // Once the sixth digit is entered, the keyboard is dismissed so the verify
                    // button is visible. For example, typing "12345" keeps the keyboard open and
                    // "123456" closes it.
                    if(s.length() > 5) {
                        Context context = getContext();
                        // Without a context, the keyboard is left as it is; the button state was
                        // already updated above.
                        if(context == null) return;

                        Object object = context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Casts only when the system service really is an InputMethodManager.
                        if(object != null && object instanceof InputMethodManager) {
                            InputMethodManager inputMethodManager = (InputMethodManager)object;
                            // Uses this layout's window token, so the keyboard for the window
                            // showing this view is hidden. A flag value of 0 applies no extra
                            // conditions.
                            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
                        }
                    }
                }
            });
            codeInputTextView.setRightButtonText(NXLocalizedString.getText(getContext(), NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_reset_password_resend));
        }

        // Code errors appear here, not in the input field. The field is not null-checked here
        // because setCodeErrorMessage does that check itself.
        errorMessageTextView = (TextView) findViewById(R.id.tvMessageArea);

        verifyButton = (Button) findViewById(R.id.nexon_arena_verify_code_verify);
        if(verifyButton != null)
            verifyButton.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_email_verify));

        orCancelTextView = (TextView) findViewById(R.id.nexon_arena_verify_code_cancel);
        if(orCancelTextView != null)
            orCancelTextView.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_cancel));
    }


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

    public void setCancelButtonListener(NXClickListener listener) {
        if(orCancelTextView == null) return;
        orCancelTextView.setOnClickListener(listener);
    }

    public void setVerifyCodeButtonListener(NXClickListener listener) {
        if(verifyButton == null) return;
        verifyButton.setOnClickListener(listener);
    }

    /**
     * The resend handler goes to the right-hand button inside the code field.
     */
    public void setResendButtonListener(NXClickListener listener) {
        if(codeInputTextView == null) return;
        codeInputTextView.setRightButtonListener(listener);
    }

    /**
     * Returns an empty string when the field is missing, so callers can check its length without a
     * null check.
     */
    public String getVerificationCodeText() {
        if(codeInputTextView == null) return "";
        return codeInputTextView.getText();
    }

    public void clearCode() {
        if(codeInputTextView == null) return;
        codeInputTextView.setText("");
    }

    /**
     * A null message area makes this a silent no-op. The listener passes an empty string to clear
     * the area on every edit.
     */
    public void setCodeErrorMessage(String message) {
        if(errorMessageTextView == null) return;
        errorMessageTextView.setText(message);
    }

    /**
     * Lets a caller force the button state. The next edit recomputes it from the code length.
     */
    public void setVerifyButtonEnabled(boolean enabled) {
        if(verifyButton != null)
            verifyButton.setEnabled(enabled);
    }

    /**
     * Enables verify only for more than five characters, which with the filter means exactly six.
     * For example, "123" disables it and "123456" enables it.
     */
    private void disableButtonIfCharSequenceIsZero(CharSequence s) {
        if(verifyButton == null) return;
        if(s.length() > 5)
            verifyButton.setEnabled(true);
        else
            verifyButton.setEnabled(false);
    }
}
