/*
 * Builds the account-change screen: a description chosen by login type, an optional terms and
 * privacy block, and one button per membership code that can be mapped to a selector resource.
 * Clicks from back, close and every platform button go through one shared listener. That listener
 * sends close clicks to closeButtonClickListener and all others to buttonClickListener. Both
 * listeners must be set before the user can click, because the shared listener calls them without
 * a null check.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.view;

import android.content.Context;
import android.graphics.Color;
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

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuOnClickListener;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsPrivacyPolicyView;
import kr.co.callalin.toy.android.ui.common.NPScrollView;

/**
 * 계정 변경 화면 구현
 */
public class NXPAccountMenuChangeView extends NXPLinearLayout implements NXPAccountMenuOnClickListener {

    /**
     * Rebuilt by each setMembershipList call and then added to the icon layout by drawLinear.
     */
    private List<Button> accountButtonList = new ArrayList<>();
    private TextView accountMenuLinkAccountDesc;
    private ImageView loginTitleImageView;
    private View.OnClickListener buttonClickListener;    // 버튼 클릭시 커스텀 클릭
    private View.OnClickListener closeButtonClickListener;    // 닫기 버튼 클릭시 커스텀 클릭

    public NXPAccountMenuChangeView(Context context) {
        super(context);
    }

    public NXPAccountMenuChangeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Views are looked up by id, and back and close are wired only if they exist in the inflated
     * layout; the title image and description fields may stay null.
     */
    @Override
    protected void initView() {
        loginTitleImageView = (ImageView)findViewById(R.id.account_menu_selector_title_image);
        accountMenuLinkAccountDesc = (TextView) findViewById(R.id.account_menu_link_account_desc);

        View backButton = findViewById(R.id.backBtn);
        if (backButton != null) {
            backButton.setOnClickListener(onSwallowClickListener);
        }

        View closeButton = findViewById(R.id.closeBtn);
        if (closeButton != null) {
            closeButton.setOnClickListener(onSwallowClickListener);
        }
    }

    /**
     * Overrides View.setOnClickListener: the listener is only stored and receives clicks routed
     * from child buttons, not clicks on this layout itself.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.buttonClickListener = onClickListener;
    }

    public void setCloseButtonClickListener(View.OnClickListener listener) {
        this.closeButtonClickListener = listener;
    }

    /**
     * 계정 관련 설명 설정
     */
    public void setAccountDescription(int loginType) {

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(getContext());

        TextView title = ((TextView)findViewById(R.id.title));
        if (title != null) {
            title.setText(localeManager.getString(R.string.npres_account_menu_title));
        }

        String description;
        // Only the guest type gets its own text; game-center and every other login type use the
        // common description.
        if (loginType == NPAccount.LoginTypeGameCenter) {
            description = localeManager.getString(R.string.npres_account_menu_link_account_common);
        } else if (loginType == NPAccount.LoginTypeGuest) {
            description = localeManager.getString(R.string.npres_account_menu_link_account_guest);
        } else {
            description = localeManager.getString(R.string.npres_account_menu_link_account_common);
        }

        // Requires the description view to exist in the layout, since accountMenuLinkAccountDesc
        // is used here without a null check.
        accountMenuLinkAccountDesc.setText(description);
    }

    public void setTermsAndPrivacyPolicy(View.OnClickListener listener) {

        LinearLayout termsPrivacyPolicyLayout = (LinearLayout)findViewById(R.id.account_menu_change_terms_policy_layout);
        // The terms block becomes visible only when this method is called; its text and link
        // colors are forced to black before show().
        termsPrivacyPolicyLayout.setVisibility(VISIBLE);

        NXPTermsPrivacyPolicyView privacyPolicyView = (NXPTermsPrivacyPolicyView)findViewById(R.id.termsPrivacyPolicyArea);
        TextView termsPrivacyPolicyTextView = (TextView)privacyPolicyView.findViewById(R.id.tvTermsAndPrivacyPolicyLink);

        termsPrivacyPolicyTextView.setTextColor(Color.BLACK);
        termsPrivacyPolicyTextView.setLinkTextColor(Color.BLACK);

        privacyPolicyView.setButtonClickListener(listener);
        privacyPolicyView.show();
    }

    /**
     * 멤버십 리스트를 이용하여 버튼 추가
     *
     * @param membershipList 멤버십 리스트
     */
    public void setMembershipList(List<Integer> membershipList) {

        ToyLog.d("setMembershipList :" + membershipList);

        // A null list leaves both the button list and the layout untouched; an empty list clears
        // the list and adds nothing.
        if(membershipList == null){
            ToyLog.d("membershipList is null");
            return;
        }

        Button button;

        accountButtonList.clear();
        for (int i = 0; i < membershipList.size(); i++) {
            button = createAccountButton(membershipList.get(i));

            // Memberships rejected by createAccountButton are skipped, so the button count can be
            // smaller than the list size.
            if (button != null) {
                accountButtonList.add(button);
            }
        }

        drawLinear();
    }

    /**
     * 버튼을 생성하고 여러가지 설정을 진행
     *
     * @param membership 멤버십
     * @return 생성된 버튼 리턴
     */
    private Button createAccountButton(int membership) {

        Button button;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        int resourceId = NPLoginUIUtil.getLoginSelectorResourceId(membership);

        // A resource id of -1 means the membership has no selector drawable, and no button is
        // created for it.
        if (resourceId == -1) {
            return null;
        }

        button = (Button) inflater.inflate(R.layout.nxp_login_select_view_button, null);
        button.setBackgroundResource(resourceId);
        button.setPadding(0, 0, 0, 0);

        // 각 플랫폼 별 로그인 버튼 텍스트 설정
        button.setText(NPLoginUIUtil.getLoginButtonDisplayText(membership));

        // The membership code stored as the tag lets the receiver of buttonClickListener tell
        // which platform was tapped.
        button.setTag(membership);
        button.setOnClickListener(onSwallowClickListener);

        return button;
    }

    /**
     * 클릭 설정 후 버튼 목록을 이용하여 화면을 생성하고 배치
     */
    private void drawLinear() {

        // Scrolling is turned on only at four or more buttons; with three or fewer, the scroll
        // view's setting is left as the layout defines it.
        if (accountButtonList.size() >= 4) {
            NPScrollView scrollView = (NPScrollView) findViewById(R.id.account_menu_select_scrollview);
            scrollView.setScrollEnabled(true);
        }

        LinearLayout loginIconLayout = (LinearLayout) findViewById(R.id.account_menu_login_icon);

        for (int i = 0; i < accountButtonList.size(); i++) {

            // Buttons are added in membership-list order, so list order is on-screen order.
            loginIconLayout.addView(accountButtonList.get(i));
        }
    }

    public void setTitleImageVisibility(int visibility){
        if(loginTitleImageView != null){
            loginTitleImageView.setVisibility(visibility);
        }
    }

    /**
     * 리스너에서 클릭에 대한 처리를 부모에게 넘겨줌
     */
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            // Close returns early so that buttonClickListener is not also notified.
            if(v.getId() == R.id.closeBtn) {
                closeButtonClickListener.onClick(v);
                return;
            }

            buttonClickListener.onClick(v);
        }
    };
}
