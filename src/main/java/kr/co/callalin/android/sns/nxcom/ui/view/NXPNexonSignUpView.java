package kr.co.callalin.android.sns.nxcom.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPRelativeLayout;

/**
 * 회원가입 유형을 선택 할 수 있는 화면 클래스
 */
public class NXPNexonSignUpView extends NXPRelativeLayout {
	private TextView titleTextView = null;
	private Button nxComSignUpByEmail = null;
	private View nxComSignUpByGoogle = null;
	private TextView nxComSignUpByGoogleText = null;
	private ImageButton closeButton = null;
	private TextView descriptionTextView = null;
	private ImageButton backButton = null;

	public NXPNexonSignUpView(Context context) {
		super(context);
	}

	public NXPNexonSignUpView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NXPNexonSignUpView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void initView() {
		titleTextView = (TextView)findViewById(R.id.title);
		closeButton = (ImageButton)findViewById(R.id.closeBtn);
		backButton = (ImageButton)findViewById(R.id.backBtn);
		nxComSignUpByEmail = (Button)findViewById(R.id.nxjoin_select_email_btn);
		// Kept as a plain View so the layout may use any clickable container; the label is a
		// separate TextView.
		nxComSignUpByGoogle = findViewById(R.id.nxjoin_select_gplus_btn);
		nxComSignUpByGoogleText = (TextView)findViewById(R.id.nxjoin_select_gplus_text);
		descriptionTextView = (TextView)findViewById(R.id.nxjoin_gplus_description);
	}

	/**
	 * Calls made before initView has found the button are ignored rather than failing.
	 */
	public void setOnCloseButtonClickListener(View.OnClickListener listener)
	{
		if(closeButton != null)
		{
			closeButton.setOnClickListener(listener);
		}
	}

	public void setOnBackButtonClickListener(View.OnClickListener listener)
	{
		if(backButton != null)
		{
			backButton.setOnClickListener(listener);
		}
	}

	public void setTitle(String title)
	{
		if(titleTextView != null)
		{
			titleTextView.setText(title);
		}
	}

	public void setDescriptionText(String description)
	{
		if(descriptionTextView != null)
		{
			descriptionTextView.setText(description);
		}
	}

	/**
	 * 이메일로 회원가입하기 버튼을 초기화 하는 메소드.
	 *
	 * @param title 이메일로 회원가입하기에 들어 갈 값.
	 * @param listener 버튼에 설정한 클릭 이벤트 처리를 전달할 리스너
	 */
	public void setEmailSignUpButton(String title, View.OnClickListener listener)
	{
		if(nxComSignUpByEmail != null)
		{
			nxComSignUpByEmail.setText(title);
			nxComSignUpByEmail.setOnClickListener(listener);
		}
	}

	/**
	 * 구글 계정으로 회원가입 하기 버튼을 초기화 하는 메소드.
	 * 
	 * @param title
	 * 구글 계정으로 회원가입하기에 정보를 전달하기 위해서 사용.
	 *
	 * @param listener 버튼에 설정한 클릭 이벤트 처리를 전달할 리스너
	 */
	public void setGoogleSignUpButton(String title, View.OnClickListener listener)
	{

		// The label is set only when the container exists, so a layout with a label but no
		// container gets neither the title nor the listener.
		if(nxComSignUpByGoogle != null)
		{
			if(nxComSignUpByGoogleText != null)
			{
				nxComSignUpByGoogleText.setText(title);
			}
			nxComSignUpByGoogle.setOnClickListener(listener);
		}
	}
}
