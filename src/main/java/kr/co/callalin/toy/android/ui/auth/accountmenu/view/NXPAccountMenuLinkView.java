/*
 * Shows the screen for choosing how to link another device. initView fills the title, two
 * descriptions and the send and receive buttons with localized strings. It also hooks those
 * buttons plus back and close to one shared listener. That listener gives close clicks to the
 * close listener and every other click, back included, to the general listener. The owner must set
 * both listeners before any click arrives, and must tell send, receive and back apart by view id.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuOnClickListener;

public class NXPAccountMenuLinkView extends NXPLinearLayout implements NXPAccountMenuOnClickListener {
    private View.OnClickListener buttonClickListener;
    private View.OnClickListener closeButtonClickListener;

    /**
     * Kept as fields but used only inside initView, where their text and listener are set.
     */
    private Button sendDeviceButton;
    private Button receiveDeviceButton;

    /**
     * Routes by view id. Only closeBtn goes to closeButtonClickListener, and everything else goes
     * to buttonClickListener.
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

    public NXPAccountMenuLinkView(Context context) {
        super(context);
    }

    public NXPAccountMenuLinkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each view is updated only if the layout contains it, so a missing id is skipped rather than
     * failing. The title reuses the add device button string.
     */
    protected void initView(){

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        TextView titleView = (TextView) findViewById(R.id.title);

        if(titleView != null){
            titleView.setText(localeManager.getString(R.string.npres_account_menu_add_device_btn));
        }

        TextView descriptionView = (TextView) findViewById(R.id.account_menu_select_link_other_device_code_desc);

        if(descriptionView != null){
            descriptionView.setText(localeManager.getString(R.string.npres_account_menu_link_other_device_desc));
        }

        TextView receiveDeviceDescriptionView = (TextView) findViewById(R.id.account_menu_select_receive_code_link_other_device_desc);

        if(receiveDeviceDescriptionView != null){
            receiveDeviceDescriptionView.setText(localeManager.getString(R.string.npres_account_menu_receive_other_device_desc));
        }

        sendDeviceButton = (Button) findViewById(R.id.account_menu_select_link_other_device_code_btn);
        if(sendDeviceButton != null){
            sendDeviceButton.setText(localeManager.getString(R.string.npres_account_menu_link_other_device));
            sendDeviceButton.setOnClickListener(onSwallowClickListener);
        }

        receiveDeviceButton = (Button) findViewById(R.id.account_menu_select_receive_code_link_other_device_btn);
        if(receiveDeviceButton != null){
            receiveDeviceButton.setText(localeManager.getString(R.string.npres_account_menu_receive_other_device));
            receiveDeviceButton.setOnClickListener(onSwallowClickListener);
        }

        // Unlike the initial menu, back stays visible and reaches the general listener, which must
        // handle backBtn by its id.
        View backButton = findViewById(R.id.backBtn);
        if(backButton != null){
            backButton.setOnClickListener(onSwallowClickListener);
        }

        View close_button = findViewById(R.id.closeBtn);
        if(close_button != null){
            close_button.setOnClickListener(onSwallowClickListener);
        }
    }

    /**
     * Overrides View.setOnClickListener. The listener is stored for the inner buttons and is not
     * attached to this layout.
     */
    public void setOnClickListener(View.OnClickListener onClickListener){
        buttonClickListener = onClickListener;
    }

    public void setCloseButtonClickListener(View.OnClickListener onClickListener){
        closeButtonClickListener = onClickListener;
    }
}
