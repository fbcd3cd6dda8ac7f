/*
 * Holds the confirmation screen shown after a password reset: initView resolves the title, the
 * close and back buttons, two message texts and a go-back button by id, and the setters fill them
 * and attach click handlers. Nothing is read back; the caller only pushes text and listeners in.
 * Each setter checks its view for null, so an id missing from the inflated layout makes that call
 * do nothing.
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

public class NXPEmailLoginResetPasswordSuccessView extends NXPRelativeLayout
{
	private ImageButton backButton;
	private ImageButton closeButton;
	private TextView titleTextView;	
	private TextView mainMessageTextView;
	private TextView messageAreaTextView;
	private Button goBackButton;
	
	public NXPEmailLoginResetPasswordSuccessView(Context context) {
        super(context);
    }

    public NXPEmailLoginResetPasswordSuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPEmailLoginResetPasswordSuccessView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
	protected void initView() {
		titleTextView = (TextView)findViewById(R.id.login_title);
		closeButton = (ImageButton)findViewById(R.id.closeBtn);
		this.backButton = (ImageButton)findViewById(R.id.backBtn);
		mainMessageTextView = (TextView)findViewById(R.id.tvMainMessage);
		messageAreaTextView = (TextView)findViewById(R.id.tvMessageArea);
		goBackButton = (Button)findViewById(R.id.btGoBack);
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
    
    
    public void setMainMessage(String message)
    {
    	if(mainMessageTextView != null)
    		mainMessageTextView.setText(message);
    }
    
    /**
     * Fills the secondary message area found as tvMessageArea, which is separate from the main
     * message.
     */
    public void setSubMessage(String message)
    {
    	if(messageAreaTextView != null)
    		messageAreaTextView.setText(message);
    }
    
    /**
     * Sets the label and the click handler together; if the button is absent, neither is applied.
     */
    public void setGoBackButton(String text, View.OnClickListener l)
    {
    	if(goBackButton != null)
    	{
    		goBackButton.setText(text);
    		goBackButton.setOnClickListener(l);
    	}
    }

}
