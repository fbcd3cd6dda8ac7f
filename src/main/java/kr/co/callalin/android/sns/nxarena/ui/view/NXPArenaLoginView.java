/*
 * Builds the login form: an email-style id field, a masked password field, a login button and two
 * text links for account creation and password recovery. initView hides the back button,
 * configures each widget with localized text, keyboard options and text-change listeners, and
 * gives the id field initial focus. Every edit clears the edited field's error and re-evaluates
 * the login button, so it is enabled only while both fields are non-empty. Public methods let
 * callers wire click handlers, read and prefill input, show errors and clear the password, and
 * each does nothing if its widget is absent.
 */
package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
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

public class NXPArenaLoginView extends NXPRelativeLayout {

	
	private NXInputEditView idInputEditView;
	private NXInputEditView passwordInputEditView;
	private Button loginButton;
	private TextView createAccountButtonTextView;
	private TextView forgotPasswordButtonTextView;
	
	public NXPArenaLoginView(Context context) {
		super(context);
	}
	
	public NXPArenaLoginView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public NXPArenaLoginView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}	
	
	@Override
	protected void initView() {
		final String locale = NXToyCommonPreferenceController.getInstance().getLocale();


		// INVISIBLE hides the back button but keeps its layout space, so neighbouring views do not
		// shift; setBackButtonListener can still attach a handler to it.
		View backButton = findViewById(R.id.backBtn);
		if(backButton != null) {
			backButton.setVisibility(INVISIBLE);
		}


		idInputEditView = (NXInputEditView)findViewById(R.id.nexon_arena_login_id_input_edit_view);
		if(idInputEditView != null) {
			idInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
			idInputEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			idInputEditView.setFocus();
			idInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_email_hint));
			idInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Clears the id error through the public setter before the button state is
					// recomputed.
					setIdErrorMessage("");

					disableButtonIfCharSequenceIsZero();
				}
			});
		}

		passwordInputEditView = (NXInputEditView)findViewById(R.id.nexon_arena_login_password_input_edit_view);
		if(passwordInputEditView != null) {
			passwordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
			passwordInputEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passwordInputEditView.setTransformationMethod();
			passwordInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_password_hint));
			passwordInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					setPasswordErrorMessage("");

					disableButtonIfCharSequenceIsZero();
				}
			});
		}

		// These text views act as link-like buttons; they only get their text here, and their
		// click handlers come from the setters below.
		forgotPasswordButtonTextView = (TextView)findViewById(R.id.nexon_arena_login_reset_password_button);
		if(forgotPasswordButtonTextView != null) {
			forgotPasswordButtonTextView.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_forgot_password));
		}

		createAccountButtonTextView = (TextView)findViewById(R.id.nexon_arena_login_create_account_button);
		if(createAccountButtonTextView != null) {
			createAccountButtonTextView.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_create_account));
		}

		loginButton = (Button)findViewById(R.id.nexon_arena_login_button);
		if(loginButton != null) {
			loginButton.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_login));
		}
	}

	public String getIdText() {
		// Returns an empty string instead of null when the field is missing, so callers can use
		// the result directly.
		if(idInputEditView == null) return "";

		return idInputEditView.getText();
	}

	public void setIdText(final String text) {
		if(idInputEditView == null) return;

		idInputEditView.setText(text);
	}

	public void setIdErrorMessage(final String message) {
		if(idInputEditView == null) return;
		idInputEditView.setErrorMessage(message);
	}

	public Editable getPasswordTextEditable() {
		if(passwordInputEditView == null) return null;

		return passwordInputEditView.getTextEditable();
	}

	public void setPasswordErrorMessage(final String message) {
		if(passwordInputEditView == null) return;

		passwordInputEditView.setErrorMessage(message);
	}

	/**
	 * Clears only the password and leaves the id as entered.
	 */
	public void clearPasswordText() {
		if(passwordInputEditView == null) return;

		passwordInputEditView.clearText();
	}

	/**
	 * Overrides the automatic enabling until the next edit in either field recomputes it.
	 */
	public void setLoginButtonEnabled(boolean isEnable) {
		if(loginButton == null) return;

		loginButton.setEnabled(isEnable);
	}

	public void setLoginButtonListener(NXClickListener clickListener) {
		if(loginButton == null) return;

		loginButton.setOnClickListener(clickListener);
	}

	public void setCreateAccountButtonListener(NXClickListener clickListener) {
		if(createAccountButtonTextView == null) return;

		createAccountButtonTextView.setOnClickListener(clickListener);
	}

	public void setForgotPasswordButtonListener(NXClickListener clickListener) {
		if(forgotPasswordButtonTextView == null) return;

		forgotPasswordButtonTextView.setOnClickListener(clickListener);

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

	/**
	 * Returns 0 when the password field is missing, the same value as an empty field.
	 */
	public int getPasswordLength() {
		if(passwordInputEditView == null) return 0;

		return passwordInputEditView.getTextLength();
	}

	private void disableButtonIfCharSequenceIsZero() {
		if(loginButton == null) return;

		if(idInputEditView == null || passwordInputEditView == null) {
			loginButton.setEnabled(false);
			return;
		}

		if(idInputEditView.getTextLength() > 0 && passwordInputEditView.getTextLength() > 0) {
			loginButton.setEnabled(true);
		} else {
			loginButton.setEnabled(false);
		}
	}
}
