/*
 * Builds the first step of a password reset: one ID field typed as an email address, a send-code
 * button, and cancel, close and back controls. initView localizes the title, message, hint and
 * button labels using the stored locale. The field's change listener clears any ID error and
 * enables the send button as soon as the field holds at least one character. Callers attach click
 * handlers through the setters, read the ID with getIdText and report failures with
 * setIdErrorMessage.
 */
package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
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

public class NXPArenaSendCodeView extends NXPRelativeLayout {

    /**
     * This is the only input on the screen. Its text alone decides whether sending a code is
     * allowed.
     */
    private NXInputEditView idInputTextView;
    private Button sendCodeButton;
    private TextView orCancelTextView;

    public NXPArenaSendCodeView(Context context) {
        super(context);
    }

    public NXPArenaSendCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPArenaSendCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        String locale = NXToyCommonPreferenceController.getInstance().getLocale();
        TextView title = (TextView) findViewById(R.id.nexon_arena_send_code_title);
        if(title != null)
            title.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_reset_password_title));

        TextView mainMessage = (TextView) findViewById(R.id.nexon_arena_send_code_main_message);
        if(mainMessage != null)
            mainMessage.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_reset_password_description));

        idInputTextView = (NXInputEditView) findViewById(R.id.nexon_arena_send_code_id_edit_text); {
            if(idInputTextView != null) {
                idInputTextView.setImeOption(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_FORCE_ASCII);
                // The email variation is set with its text class, so the keyboard offers an
                // email layout.
                idInputTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                // Focus starts on the ID field, since it is the only thing to fill in.
                idInputTextView.setFocus();
                idInputTextView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_email_hint));
                idInputTextView.setListener(new NXInputEditView.NPTextChangedListener() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each edit clears an earlier error, so a rejection message disappears
                        // once the user changes the ID.
                        setIdErrorMessage("");
                        // Passes the listener's current text directly, so no lookup of the field
                        // is needed.
                        disableButtonIfCharSequenceIsZero(s);
                    }
                });
            }
        }

        sendCodeButton = (Button) findViewById(R.id.nexon_arena_send_code_send_code);
        if(sendCodeButton != null)
            sendCodeButton.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_reset_password_send_code));

        orCancelTextView = (TextView) findViewById(R.id.nexon_arena_send_code_cancel_message);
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

    public void setSendCodeButtonListener(NXClickListener listener) {
        if(sendCodeButton == null) return;
        sendCodeButton.setOnClickListener(listener);
    }

    /**
     * Returns null when the field is missing, unlike the code getters on the other screens, which
     * return an empty string.
     */
    public String getIdText() {
        if(idInputTextView == null) return null;
        return idInputTextView.getText();
    }

    public void setIdErrorMessage(String message) {
        if(idInputTextView == null) return;
        idInputTextView.setErrorMessage(message);
    }

    /**
     * Lets a caller force the button state. The next edit in the ID field recomputes it from the
     * text length.
     */
    public void setSendVerificationCodeButtonEnabled(boolean enable) {
        if(sendCodeButton != null)
            sendCodeButton.setEnabled(enable);
    }

    /**
     * Enables the button for any non-empty text and disables it otherwise. An empty string
     * disables it and "a" enables it; the email format is not validated here.
     */
    private void disableButtonIfCharSequenceIsZero(CharSequence s) {
        if(sendCodeButton == null) return;
        if(s.length() > 0)
            sendCodeButton.setEnabled(true);
        else
            sendCodeButton.setEnabled(false);
    }
}
