/*
 * Drives the sign-up screen for an email address that is already known. The address is shown as a
 * label, the user types a password into an NXInputEditView, and both a sign-up button and a
 * terms-and-policy text take click handlers. initView is where every child is looked up by id and
 * the password field is configured. Until it has assigned the fields, or when an id is absent,
 * each setter does nothing and getPasswordText returns an empty string. The field settings from
 * initView and the listeners from the setters are all applied to the same input.
 */
package kr.co.callalin.android.sns.email.ui.view;

import android.content.Context;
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

public class NXPEmailLoginSignUpView extends NXPRelativeLayout
{
	private ImageButton backButton;
	private ImageButton closeButton;
	private TextView titleTextView;
	private NXInputEditView passwordInputEditText;
	private View midContainer;
	private Button signUpButton;
	private TextView emailIDTextView;
	private TextView termsPolicyTextView;
	
	private TextView descriptionText;
	
	private View topContainer;
	
	public NXPEmailLoginSignUpView(Context context) {
        super(context);
    }

	public NXPEmailLoginSignUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPEmailLoginSignUpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
	protected void initView() {
		titleTextView = (TextView)findViewById(R.id.login_title);
		closeButton = (ImageButton)findViewById(R.id.closeBtn);
		this.backButton = (ImageButton)findViewById(R.id.backBtn);
		topContainer = findViewById(R.id.topContainer);
		midContainer = findViewById(R.id.midContainer);
		descriptionText = (TextView)findViewById(R.id.desc_text);
		emailIDTextView = (TextView)findViewById(R.id.tvEmail);
		passwordInputEditText = (NXInputEditView)findViewById(R.id.etPasswordInput);
		// These are the same IME flags as on the email screens: a Done action key that the
		// editor-action listener can catch, an ASCII-capable keyboard and no full-screen extract
		// editor.
		passwordInputEditText.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		// Combines the text class with the password variation, the input type Android uses for
		// hidden password entry.
		passwordInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInputEditText.setTransformationMethod();
		passwordInputEditText.setFocus();
		signUpButton = (Button)findViewById(R.id.btSignUp);
		termsPolicyTextView = (TextView)findViewById(R.id.tvTermsPolicy);
	}
    
    public void setOnCloseButtonClickListener(View.OnClickListener l)
    {
    	if(closeButton != null)
    		closeButton.setOnClickListener(l);
    }
    
    public void setOnBackButtonClickListener(View.OnClickListener l)
    {
    	if(this.backButton != null)
    		backButton.setOnClickListener(l);
    }
    
    public void setTitle(String title)
    {
    	if(titleTextView != null)
    		titleTextView.setText(title);
    }

    public void setDescriptionText(String desc)
    {
    	if(descriptionText != null)
    		descriptionText.setText(desc);
    }
    
    public void setIdText(String idText)
    {
    	if(emailIDTextView != null)
    		emailIDTextView.setText(idText);
    }
    
    /**
     * Returns the typed password as a String, or an empty string when the field was not found.
     */
    public String getPasswordText()
    {
    	if(passwordInputEditText != null)
    		return passwordInputEditText.getText();
    	
    	return "";
    }
    
    /**
     * Passes the message to the password input, which owns how errors are displayed.
     */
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
    
    public void setEditListener(NXInputEditView.NPTextChangedListener l)
    {
    	if(passwordInputEditText != null)
    		passwordInputEditText.setListener(l);
    }
    
    public void setEditorActionListener(TextView.OnEditorActionListener l)
    {
    	if(passwordInputEditText != null)
    		passwordInputEditText.setEditorActionListener(l);
    }
    
    public void setSignUpButton(String text, View.OnClickListener l)
    {
    	if(signUpButton != null)
    	{
    		signUpButton.setText(text);
    		signUpButton.setOnClickListener(l);
    	}
    }
    
    /**
     * The terms text acts as a link: its label and click handler are set together, and neither is
     * set if the view is absent.
     */
    public void setTermsPolicyTextView(String text, View.OnClickListener l)
    {
    	if(termsPolicyTextView != null)
    	{
    		termsPolicyTextView.setText(text);
    		termsPolicyTextView.setOnClickListener(l);
    	}
    }
    
    /**
     * Enables or disables signUpButton; while disabled it ignores clicks, so the handler given to
     * setSignUpButton does not run.
     */
    public void setLoginButtonEnabled(boolean enabled)
    {
    	if(signUpButton != null)
    		signUpButton.setEnabled(enabled);
    }
}
