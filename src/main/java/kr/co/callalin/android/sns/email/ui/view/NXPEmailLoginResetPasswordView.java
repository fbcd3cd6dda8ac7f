/*
 * Backs the screen where the user confirms an email address and asks for a password reset.
 * initView resolves the header buttons, the title, an email label and the reset button by id.
 * Callers then set the address, read it back and attach handlers. The email is shown in a
 * read-only TextView rather than an input. Each accessor checks its view for null, so a missing id
 * turns the setters into no-ops and the getter into an empty result.
 */
package kr.co.callalin.android.sns.email.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPRelativeLayout;

public class NXPEmailLoginResetPasswordView extends NXPRelativeLayout
{
	private ImageButton backButton;
	private ImageButton closeButton;
	private TextView titleTextView;
	private TextView emailTextView;
	private Button resetPasswordButton;
	
	
	public NXPEmailLoginResetPasswordView(Context context) {
        super(context);
    }

    public NXPEmailLoginResetPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPEmailLoginResetPasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
	protected void initView() {
		titleTextView = (TextView)findViewById(R.id.login_title);
		closeButton = (ImageButton)findViewById(R.id.closeBtn);
		this.backButton = (ImageButton)findViewById(R.id.backBtn);
		emailTextView = (TextView)findViewById(R.id.tvEmail);
		resetPasswordButton = (Button)findViewById(R.id.btResetPasswd);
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
    
    /**
     * Takes a CharSequence so that styled text with spans can be shown as given.
     */
    public void setEmail(CharSequence email)
    {
    	if(emailTextView != null)
    		emailTextView.setText(email);
    }
    
    /**
     * Returns the label's current text, or an empty string when the label is absent.
     */
    public CharSequence getEmail()
    {
    	if(emailTextView != null)
    		return emailTextView.getText();
    	
    	return "";
    }
    
    public void setResetPasswordButton(String text, View.OnClickListener l)
    {
    	if(resetPasswordButton != null)
    	{
    		resetPasswordButton.setText(text);
    		resetPasswordButton.setOnClickListener(l);
    	}
    }
    
    /**
     * While disabled, the reset button ignores taps, so the handler from setResetPasswordButton is
     * not invoked.
     */
    public void setResetPasswordButtonEnabled(boolean enabled)
    {
    	if(resetPasswordButton != null)
    		resetPasswordButton.setEnabled(enabled);
    }
}
