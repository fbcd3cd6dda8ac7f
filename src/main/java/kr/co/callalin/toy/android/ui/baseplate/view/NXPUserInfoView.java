/*
 * A user-info panel showing the signed-in name, a login-type icon and an unregister button.
 * initView hides the back button and caches these views, and each setter checks its view for null.
 * setOnNexonUnregisterButton makes that button visible and sets its label and click handler in one
 * call.
 */
package kr.co.callalin.toy.android.ui.baseplate.view;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;

public class NXPUserInfoView extends NXPLinearLayout {
    private TextView    titleTextView;
    private ImageButton closeButton;
    private TextView    userNameTextView;
    private ImageView   loginTypeImageView;
    private Button      nexonUnregisterButton;

    public NXPUserInfoView(Context context) {
        super(context);
    }

    public NXPUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPUserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.title);
        closeButton = (ImageButton)findViewById(R.id.closeBtn);
        View backButton = findViewById(R.id.backBtn);

        if(backButton != null) {
            backButton.setVisibility(INVISIBLE);
        }

        userNameTextView = (TextView) findViewById(R.id.login_text);
        loginTypeImageView = (ImageView) findViewById(R.id.login_type_icon);
        nexonUnregisterButton = (Button)findViewById(R.id.nexon_unregister_button);
    }

    public void setOnCloseButtonClickListener(OnClickListener closeButtonClickListener) {
        if(closeButton != null) {
            closeButton.setOnClickListener(closeButtonClickListener);
        }
    }

    public void setTitle(String title) {
        if(titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    /**
     * Takes a Spannable, so any styling spans in the text are kept on the name view.
     */
    public void setUserNameText(Spannable text) {
        if(userNameTextView != null) {
            userNameTextView.setText(text);
        }
    }

    /**
     * Turns the login type into a drawable id through NPLoginUIUtil. A result of -1 means no icon,
     * and the current image is then left as it is.
     */
    public void setLoginTypeIcon(int loginType) {
        if(loginTypeImageView != null) {
            int iconId = NPLoginUIUtil.loginIconType(loginType);

            if(iconId != -1) {
                loginTypeImageView.setImageResource(iconId);
            }
        }
    }

    /**
     * Setting the text and listener also forces the button VISIBLE. No method here hides it again.
     */
    public void setOnNexonUnregisterButton(String text, OnClickListener onClickListener) {
        if(nexonUnregisterButton != null) {
            nexonUnregisterButton.setVisibility(View.VISIBLE);
            nexonUnregisterButton.setText(text);
            nexonUnregisterButton.setOnClickListener(onClickListener);
        }
    }
}
