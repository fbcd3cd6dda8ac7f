/*
 * Wraps an inflated email-entry screen: initView looks up the title, the close and back buttons,
 * an email input and a continue button by id, and sets the input up for typing an address. The
 * public setters then let a caller fill in text and attach listeners. Every setter and getter
 * checks its child for null first, so a layout without a given id turns that call into a no-op
 * rather than a crash. Callers read the typed address through getPasswordText.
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

public class NXPEmailLoginCheckView extends NXPRelativeLayout
{
	private ImageButton backButton;
	private ImageButton closeButton;
	private Button continueButton;
	private TextView titleTextView;
	private NXInputEditView emailIdInputEditText;
	private View midContainer;
	
	private View topContainer;
	
	public NXPEmailLoginCheckView(Context context) {
        super(context);
    }

    public NXPEmailLoginCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPEmailLoginCheckView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
	protected void initView() {
		titleTextView = (TextView)findViewById(R.id.login_title);
		closeButton = (ImageButton)findViewById(R.id.closeBtn);
		this.backButton = (ImageButton)findViewById(R.id.backBtn);
		topContainer = findViewById(R.id.topContainer);
		midContainer = findViewById(R.id.midContainer);
		
		emailIdInputEditText = (NXInputEditView)findViewById(R.id.etEmailInput);
		// IME_ACTION_DONE gives the keyboard a Done key that an editor-action listener can catch.
		// FORCE_ASCII asks for an ASCII-capable keyboard, and NO_EXTRACT_UI keeps the keyboard
		// from taking over the screen in landscape.
		emailIdInputEditText.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		// The email-address variation lets keyboards offer an address-friendly layout while still
		// accepting plain text.
		emailIdInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		emailIdInputEditText.setFocus();
		
		continueButton = (Button)findViewById(R.id.btContinue);
	}
    
    /**
     * INVISIBLE hides the back button but keeps its space, so the title and close button do not
     * shift.
     */
    public void setBackButtonInvisible()
    {
    	if(backButton != null)
    		backButton.setVisibility(View.INVISIBLE);
    }
    
    public void setOnCloseButtonClickListener(View.OnClickListener l)
    {
    	if(closeButton != null)
    		closeButton.setOnClickListener(l);
    }
    
    public void setTitle(String title)
    {
    	if(titleTextView != null)
    		titleTextView.setText(title);
    }
    
    public void setIdText(String idText)
    {
    	if(emailIdInputEditText != null)
    		emailIdInputEditText.setText(idText);
    }
    
    /**
     * Returns what is typed in the email input, or an empty string when that field was not found,
     * so callers can use the result without a null check.
     */
    public String getPasswordText()
    {
    	if(emailIdInputEditText != null)
    		return emailIdInputEditText.getText();
    	
    	return "";
    }
    
    public void setErrorMessage(String errorMSG)
    {
    	if(emailIdInputEditText != null)
    		emailIdInputEditText.setErrorMessage(errorMSG);
    }
    
    public void setEditHint(String hint)
    {
    	if(emailIdInputEditText != null)
    		emailIdInputEditText.setHint(hint);
    }
    
    public void setEditListener(NXInputEditView.NPTextChangedListener l)
    {
    	if(emailIdInputEditText != null)
    		emailIdInputEditText.setListener(l);
    }
    
    public void setEditorActionListener(TextView.OnEditorActionListener l)
    {
    	if(emailIdInputEditText != null)
    		emailIdInputEditText.setEditorActionListener(l);
    }
    
    public void setContinueButton(String text, View.OnClickListener l)
    {
    	if(continueButton != null)
    	{
    		continueButton.setText(text);
    		continueButton.setOnClickListener(l);
    	}
    }
    
    /**
     * A disabled button ignores clicks, so the listener set through setContinueButton cannot fire
     * until the button is enabled again.
     */
    public void setContinueButtonEnabled(boolean enabled)
    {
    	if(continueButton != null)
    		continueButton.setEnabled(enabled);
    }
}
