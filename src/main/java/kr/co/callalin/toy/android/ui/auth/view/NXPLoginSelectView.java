/*
 * Builds a login-selection panel. For each login type int it inflates a button styled through
 * NPLoginUIUtil, stacks the buttons in a linear container, and turns on scrolling when there are
 * five or more. The login buttons and the close button share one NXClickListener that dispatches
 * by view id. A login tap reaches NXPLoginButtonClickListener with the button's tag as text, and a
 * close tap reaches the plain close listener. The title, image and description setters do nothing
 * while their views, looked up in initView, are still null.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.android.ui.common.NPScrollView;

public class NXPLoginSelectView extends NXPRelativeLayout {

    /**
     * 로그인 버튼 리스너
     */
    public interface NXPLoginButtonClickListener {
        /**
         * @param loginType 선택한 버튼의 로그인 타입
         */
        void onClick(@NonNull String loginType);
    }

    private NXPLoginButtonClickListener loginButtonClickListener;

    private View.OnClickListener closeButtonClickListener;
    /**
     * This one instance is attached to every login button and to the close button, so routing
     * depends on each view's id. Inflated buttons must keep the login_button id from
     * nxp_login_select_view_button. Both listener fields are read at click time, so setting them
     * after setMembershipList still takes effect.
     */
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            int id = view.getId();
            if (id == R.id.login_button) {
                if (loginButtonClickListener != null) {
                    // The tag is the Integer set in createLoginButton. The listener therefore
                    // receives the type's decimal text and must parse it back to an int.
                    loginButtonClickListener.onClick(String.valueOf(view.getTag()));
                }
            } else if (id == R.id.closeBtn) {
                if (closeButtonClickListener != null) {
                    closeButtonClickListener.onClick(view);
                }
            }
        }
    };

    private TextView loginTitleTextView;
    private TextView loginDescriptionTextView;
    private ImageView loginTitleImageView;


    public NXPLoginSelectView(Context context) {
        super(context);
    }

    public NXPLoginSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPLoginSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // Until this lookup runs, the title, image and description fields are null, which is why
        // each setter below checks for null.
        loginTitleImageView = findViewById(R.id.login_title_image);
        loginTitleTextView = findViewById(R.id.tvLoginTitleArea);
        loginDescriptionTextView = findViewById(R.id.tvMessageArea);

        findViewById(R.id.closeBtn).setOnClickListener(onSwallowClickListener);
    }

    private Button createLoginButton(int loginType) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        int btnResId = NPLoginUIUtil.getLoginSelectorResourceId(loginType);

        // A type without a selector drawable gets no button at all, rather than an unstyled one.
        if (btnResId == -1) {
            return null;
        }

        // The button is inflated without a parent, so layout params declared on the layout root
        // are not applied. midArea.addView later gives it the container's default params.
        Button loginButton = (Button) inflater.inflate(R.layout.nxp_login_select_view_button, null);
        loginButton.setBackgroundResource(btnResId);
        // Setting a background drawable can replace the view's padding with the drawable's own
        // padding, so padding is reset to zero after it.
        loginButton.setPadding(0, 0, 0, 0);
        loginButton.setText(NPLoginUIUtil.getLoginButtonDisplayText(loginType));
        loginButton.setTag(loginType);
        loginButton.setOnClickListener(onSwallowClickListener);
        return loginButton;
    }

    /**
     * button 개수가 일정 개수를 넘어가면 button container 높이 이상으로 넘어갈 경우를 대비해
     * 5개 이상인 경우 button container 에 스크롤을 적용한다.
     *
     * @param buttonList - 화면에 추가할 로그인 버튼 리스트
     */
    private void drawLinear(List<Button> buttonList) {

        // With four or fewer buttons, the scroll view keeps whatever scroll setting its layout
        // gives it.
        if (buttonList.size() >= 5) {
            NPScrollView nxScrollView = (NPScrollView) findViewById(R.id.login_select_scrollview);
            nxScrollView.setScrollEnabled(true);
        }

        // Buttons are appended after any children already in midContainer and nothing is removed
        // first. A second setMembershipList call therefore adds a second set of buttons.
        LinearLayout midArea = (LinearLayout) findViewById(R.id.midContainer);

        for (int i = 0; i < buttonList.size(); i++) {
            midArea.addView(buttonList.get(i));
        }
    }

    /**
     * 로그인 버튼 눌렀을 때의 리스너 설정
     */
    public void setOnLoginButtonClickListener(@Nullable NXPLoginButtonClickListener loginButtonClickListener) {
        this.loginButtonClickListener = loginButtonClickListener;
    }

    /**
     * 닫기 버튼 눌렀을 때의 리스너 설정
     */
    public void setOnCloseButtonClickListener(@Nullable View.OnClickListener closeButtonClickListener) {
        this.closeButtonClickListener = closeButtonClickListener;
    }

    /**
     * 타이틀 텍스트
     *
     * @param title 타이틀 텍스트
     */
    public void setTitleText(String title) {
        if (loginTitleTextView != null) {
            loginTitleTextView.setText(title);
        }
    }

    /**
     * 타이틀 텍스트 표시 여부 설정
     *
     * @param visibility VISIBLE, INVISIBLE, GONE
     */
    public void setTitleTextVisibility(int visibility) {
        if (loginTitleTextView != null) {
            loginTitleTextView.setVisibility(visibility);
        }
    }

    /**
     * 타이틀 이미지 표시 여부 설정
     *
     * @param visibility VISIBLE, INVISIBLE, GONE
     */
    public void setTitleImageVisibility(int visibility) {
        if (loginTitleImageView != null) {
            loginTitleImageView.setVisibility(visibility);
        }
    }

    /**
     * 타이틀 하단 텍스트
     *
     * @param description 타이틀 하단 텍스트
     */
    public void setDescriptionText(String description) {
        if (loginDescriptionTextView != null) {
            loginDescriptionTextView.setText(description);
        }
    }

    /**
     * 이용약관/개인정보 링크 영역을 표시하고 액션을 설정
     *
     * @param linkClickListener 이용약관/개인정보 링크 클릭했을 경우 액션
     */
    public void setTermsAndPrivacyPolicy(OnClickListener linkClickListener) {
        LinearLayout termsAndPrivacyPolicyArea = (LinearLayout) findViewById(R.id.login_selector_terms_policy_layout);
        termsAndPrivacyPolicyArea.setVisibility(View.VISIBLE);

        NXPTermsPrivacyPolicyView termsAndPrivacyPolicyView = (NXPTermsPrivacyPolicyView) findViewById(R.id.termsPrivacyPolicyArea);
        // The listener must be set before show(), because the spans built there call
        // linkClickListener directly when tapped.
        termsAndPrivacyPolicyView.setButtonClickListener(linkClickListener);
        termsAndPrivacyPolicyView.show();
    }

    /**
     * @param membershipList 버튼을 표시할 멤버십 리스트
     */
    public void setMembershipList(List<Integer> membershipList) {
        ToyLog.d("setMembershipList :" + membershipList);

        if (membershipList == null) {
            ToyLog.d("membershipList is null");
            return;
        }

        List<Button> buttonList = new ArrayList<>();
        for (int i = 0; i < membershipList.size(); i++) {
            // Buttons keep the order of membershipList; this method does not sort. Callers who
            // want priority order must sort first, for example with
            // NPLoginUIUtil.sortDisplayPriority.
            Button loginButton = createLoginButton(membershipList.get(i));
            if (loginButton != null) {
                buttonList.add(loginButton);
            }
        }

        drawLinear(buttonList);
    }
}
