/*
 * Builds the first account menu screen for a given login type. It fills the title, the description
 * and the icon, then shows one of two button groups. initView must run before setLoginType,
 * because setLoginType uses the icon and description views that initView looks up. Every wired
 * button shares one listener, which sends the close button to the close listener and all other
 * buttons to the general listener. The owner therefore tells the other buttons apart by view id.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuOnClickListener;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;

public class NXPAccountMenuInitialView extends NXPLinearLayout implements NXPAccountMenuOnClickListener {
    private ImageView loginTypeIcon;
    private TextView accountMenuDescription;
    /**
     * Holds whichever button group setLoginType last showed, the game center group or the other
     * one. It is looked up again on each call.
     */
    private LinearLayout linearLayout;
    private Button linkAccountButton;
    private Button logoutButton;
    private Button linkOtherDeviceButton;

    private View.OnClickListener buttonClickListener;
    private View.OnClickListener closeButtonClickListener;

    /**
     * Close clicks go to closeButtonClickListener and all other clicks go to buttonClickListener.
     * Both must be set before the first click is delivered.
     */
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            if (view.getId() == R.id.closeBtn) {
                closeButtonClickListener.onClick(view);
            } else {
                buttonClickListener.onClick(view);
            }
        }
    };

    public NXPAccountMenuInitialView(Context context) {
        super(context);
    }

    public NXPAccountMenuInitialView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Finds the icon and description once, for setLoginType to use later. The back button is made
     * INVISIBLE rather than GONE, so it still takes its space in the layout. Only the close button
     * gets a listener here.
     */
    protected void initView(){
        loginTypeIcon = (ImageView) findViewById(R.id.account_menu_current_login_type);
        accountMenuDescription = (TextView) findViewById(R.id.account_menu_desc);

        View backButton = findViewById(R.id.backBtn);
        if(backButton != null){
            backButton.setVisibility(INVISIBLE);
        }

        View close_button = findViewById(R.id.closeBtn);
        if(close_button != null){
            close_button.setOnClickListener(onSwallowClickListener);
        }
    }

    /**
     * Has the same signature as View.setOnClickListener, so it replaces it. The listener is not
     * attached to this layout; it is stored and called for the inner buttons other than close.
     */
    public void setOnClickListener(View.OnClickListener onClickListener){
        buttonClickListener = onClickListener;
    }

    public void setCloseButtonClickListener(View.OnClickListener onClickListener){
        closeButtonClickListener = onClickListener;
    }

    /**
     * Shows at most one button group per call, and wires at most one of the link account and
     * logout buttons. The title and description are left untouched when their views are missing.
     * The icon is set unconditionally, so loginTypeIcon must already be found.
     */
    public void setLoginType(int loginType){

        TextView titleView = (TextView) findViewById(R.id.title);
        if(titleView != null){
            titleView.setText(getLocaleString(R.string.npres_account_menu_title));
        }

        if(accountMenuDescription != null){
            SpannableString descriptionText = null;

            // The bold range runs from "[" through "]", both brackets included. If "[" is at 4 and
            // "]" at 10, the span covers 4 to 11. If either bracket is missing, indexOf gives -1
            // and nothing is bolded.
            if(loginType == NPAccount.LoginTypeGuest){
                String message  = String.format(getLocaleString(R.string.npres_account_menu_desc), NPLoginUIUtil.getNameFromLoginType(loginType));
                message = message + "\n" + getLocaleString(R.string.npres_account_menu_desc_guset);
                descriptionText = createBoldSpannableString(message, message.indexOf("["), message.indexOf("]"));

            } else {

                // The text here follows the session's stored login type, not the loginType
                // argument. The argument still picks the icon and the button group.
                NXToySession session = NXToySessionManager.getInstance().getSession();
                // A null email becomes "" so format and indexOf work. Then indexOf("") returns 0
                // and the end falls before the start, so nothing is bolded.
                String emailId = session.getEmailId() == null? "" : session.getEmailId();
                String message = getUserNameText(NXToyLoginType.convertIntLoginTypeToEnumLoginType(session.getType()), emailId);
                // Takes the email's first occurrence. If the email is not in the message, the
                // start is -1 and no bold is applied.
                int startIndex = message.indexOf(emailId);
                // The end passed is the email's last character, and createBoldSpannableString
                // adds one, so the bold span covers exactly the email. With "a@b" at
                // index 5 the span covers 5 to 8.
                descriptionText = createBoldSpannableString(message, startIndex, startIndex + emailId.length() - 1);
            }

            accountMenuDescription.setText(descriptionText);
        }
        loginTypeIcon.setImageResource(NPLoginUIUtil.loginIconType(loginType));

        // In this group both buttons are always wired, but their visibility is not changed. They
        // show as the layout defines them.
        if(loginType == NPAccount.LoginTypeGameCenter){

            linearLayout = (LinearLayout) findViewById(R.id.account_menu_gcid);
            linkAccountButton = (Button) findViewById(R.id.account_menu_gcid_link_account_btn);
            linkOtherDeviceButton = (Button) findViewById(R.id.account_menu_link_other_device_btn);

            if(linearLayout != null){
                linearLayout.setVisibility(VISIBLE);
            }

            if(linkAccountButton != null){
                linkAccountButton.setText(getLocaleString(R.string.npres_account_menu_change_account_btn));
                linkAccountButton.setOnClickListener(onSwallowClickListener);
            }

            if(linkOtherDeviceButton != null){
                linkOtherDeviceButton.setText(getLocaleString(R.string.npres_account_menu_add_device_btn));
            }

            if(linkOtherDeviceButton != null){
                linkOtherDeviceButton.setOnClickListener(onSwallowClickListener);
            }

        } else {
            linearLayout = (LinearLayout) findViewById(R.id.account_menu_etc);
            linkAccountButton = (Button) findViewById(R.id.account_menu_etc_link_account_btn);
            logoutButton = (Button) findViewById(R.id.account_menu_sign_out_btn);

            if(linearLayout != null){
                linearLayout.setVisibility(VISIBLE);
            }

            // The logout button replaces the link account button only for non-guest logins when
            // this preference check passes.
            boolean isArenaSessionType = NXToyCommonPreferenceController.getInstance().isAvailableGbArenaEnvironment();

            if(logoutButton != null && isArenaSessionType && loginType != NPAccount.LoginTypeGuest){
                logoutButton.setText(getLocaleString(R.string.npres_auth_arena_account_menu_logout_button_text));
                logoutButton.setVisibility(VISIBLE);
                logoutButton.setOnClickListener(onSwallowClickListener);
                // Returning here skips the link account setup below, so in that case the link
                // account button keeps its layout text, visibility and listener.
                return;
            }
            if(linkAccountButton != null){

                // A guest is offered to link an account; any other login type is offered to change
                // it.
                if(loginType == NPAccount.LoginTypeGuest){
                    linkAccountButton.setText(getLocaleString(R.string.npres_account_menu_link_account_btn));
                } else {
                    linkAccountButton.setText(getLocaleString(R.string.npres_account_menu_change_account_btn));
                }

                linkAccountButton.setVisibility(VISIBLE);
                linkAccountButton.setOnClickListener(onSwallowClickListener);
            }
        }
    }

    /**
     * Filled lazily by the first getLocaleString call and then reused.
     */
    private NXToyLocaleManager localeManager;
    private String getLocaleString(int key){

        if(localeManager == null){
            localeManager = NXToyLocaleManager.getInstance();
        }

        return localeManager.getString(key);
    }

    // Bolds the text from startIndex through endIndex, the latter included.
    private SpannableString createBoldSpannableString(String message, int startIndex, int endIndex){
        SpannableString spannableString = new SpannableString(message);
        if(startIndex >= 0 && endIndex >= 0 && startIndex < endIndex){
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Builds the "logged in as" sentence by putting emailId into the string for that login type.
     * Several types share one string. It reads localeManager directly, so it must run after
     * getLocaleString has filled that field.
     */
    private String getUserNameText(NXToyLoginType loginType, String emailId){
        switch(loginType) {
            case LoginTypeNXCom:
            case LoginTypeNXNet:
            case LoginTypeNXArena:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_nxcom), emailId);

            case LoginTypeEmail:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_email), emailId);
            case LoginTypeFaceBook:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_facebook), emailId);
            case LoginTypeTwitter:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_twitter), emailId);
            case LoginTypeGoogle:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_google), emailId);
            // The guest text has no email in it, so indexOf finds nothing and no part is bolded.
            case LoginTypeGuest:
                return localeManager.getString(R.string.nplogin_login_text_msg_guest);
            case LoginTypeNaver:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_naver), emailId);
            case LoginTypeNaverChannel:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_naver), emailId);
            case LoginTypeGameCenter:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_gamecenter), emailId);
            case LoginTypeVKontakte:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_vkontakte), emailId);
            case LoginTypeApple:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_apple), emailId);

        }
        // Types without a case get an empty message. With a non-empty email, the bold start is
        // then -1 and nothing is bolded.
        return "";
    }
}
