/*
 * Binds the password step of email login. The known address appears in a label, and the password
 * is typed into an NXInputEditView configured in initView. The login and forgot-password controls
 * take text and click handlers from the caller. Unlike the other screens, this one can also write
 * into the password field and hand back its Editable. Every accessor checks its child for null, so
 * calls made before initView assigns the fields, or against a layout missing an id, do nothing or
 * return an empty or null result.
 */
package kr.co.callalin.android.sns.email.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;

public class NXPEmailLoginView extends NXPRelativeLayout
{
	private ImageButton backButton;
	private ImageButton closeButton;
	private TextView titleTextView;
	private Button loginButton;
	private NXInputEditView passwordInputEditText;
	private TextView emailIDTextView;
	private TextView forgotButton;
	
	public NXPEmailLoginView(Context context) {
        super(context);
    }

    public NXPEmailLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPEmailLoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
	protected void initView() {
		titleTextView = (TextView)findViewById(R.id.login_title);
		closeButton = (ImageButton)findViewById(R.id.closeBtn);
		this.backButton = (ImageButton)findViewById(R.id.backBtn);
		emailIDTextView = (TextView)findViewById(R.id.tvEmail);
		passwordInputEditText = (NXInputEditView)findViewById(R.id.etPasswordInput);
		// Sets a Done action key for the editor-action listener, an ASCII-capable keyboard, and no
		// full-screen extract editor in landscape.
		passwordInputEditText.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		passwordInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInputEditText.setTransformationMethod();
		passwordInputEditText.setFocus();
		loginButton = (Button)findViewById(R.id.btLogin);
		forgotButton = (TextView)findViewById(R.id.forgot_btn);
	}
    
    public void setOnCloseButtonClickListener(View.OnClickListener l)
    {
    	if(closeButton != null)
    		closeButton.setOnClickListener(l);
    }
    
    public void setOnBackButtonClickListener(View.OnClickListener l)
    {
    	if(backButton != null)
    		backButton.setOnClickListener(l);
    }
    
    public void setTitle(String title)
    {
    	if(titleTextView != null)
    		titleTextView.setText(title);
    }
    
    public void setIdText(String idText)
    {
    	if(emailIDTextView != null)
    		emailIDTextView.setText(idText);
    }
    
    /**
     * Replaces whatever is in the password input with the given text.
     */
    public void setPasswordText(String password)
    {
    	if(passwordInputEditText != null)
    		passwordInputEditText.setText(password);
    }
    
    public String getPasswordText()
    {
    	if(passwordInputEditText != null)
    		return passwordInputEditText.getText();
    	
    	return "";
    }
    
    /**
     * Returns the input's Editable from getTextEditable. Unlike getPasswordText, the fallback is
     * null rather than an empty string, so callers must check for null.
     */
    public Editable getPasswordTextEditable()
    {
    	if(passwordInputEditText != null)
    		return passwordInputEditText.getTextEditable();
    	
    	return null;
    }
    
    public void setErrorMessage(String errorMSG)
    {
    	if(passwordInputEditText != null)
    		passwordInputEditText.setErrorMessage(errorMSG);
    }
    
    public void setEditHint(String hint)
    {
    	if(passwordInputEditText != null)
    		passwordInputEditText.setHint(hint);
    }
    
    /**
     * Hands the listener to the password input, which decides when it fires.
     */
    public void setPasswordTextChangeListener(NXInputEditView.NPTextChangedListener l)
    {
    	if(passwordInputEditText != null)
    		passwordInputEditText.setListener(l);
    }
    
    public void setEditorActionListener(TextView.OnEditorActionListener l)
    {
    	if(passwordInputEditText != null)
    		passwordInputEditText.setEditorActionListener(l);
    }
    
    public void setLoginButton(String text, View.OnClickListener l)
    {
    	if(loginButton != null)
    	{
    		loginButton.setText(text);
    		loginButton.setOnClickListener(l);
    	}
    }
    
    /**
     * The forgot control is a TextView used as a button; its label and click handler are set
     * together, and both are skipped when it is missing.
     */
    public void setForgotButton(String text, View.OnClickListener l)
    {
    	if(forgotButton != null)
    	{
    		forgotButton.setText(text);
    		forgotButton.setOnClickListener(l);
    	}
    }
    
    /**
     * While disabled, the login button ignores clicks, so the handler from setLoginButton cannot
     * fire until the button is enabled again.
     */
    public void setLoginButtonEnabled(boolean enabled)
    {
    	if(loginButton != null)
    		loginButton.setEnabled(enabled);
    }
}
