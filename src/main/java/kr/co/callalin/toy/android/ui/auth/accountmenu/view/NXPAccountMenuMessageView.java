/*
 * Shows a single message under a title, with back and close buttons hooked to one listener. That
 * listener sends close to the close listener and back to the general listener. initView must run
 * before setMessage, since setMessage does nothing until the message view has been found.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuOnClickListener;

public class NXPAccountMenuMessageView extends NXPLinearLayout implements NXPAccountMenuOnClickListener {
    private View.OnClickListener buttonClickListener;
    private View.OnClickListener closeButtonClickListener;

    /**
     * Set by initView. It stays null if the layout lacks the message id, and setMessage then
     * ignores its text.
     */
    private TextView message;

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

    public NXPAccountMenuMessageView(Context context) {
        super(context);
    }

    public NXPAccountMenuMessageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    protected void initView(){

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        TextView titleView = (TextView) findViewById(R.id.title);

        if(titleView != null){
            // Uses the same add device string as the title of the device-link screen.
            titleView.setText(localeManager.getString(R.string.npres_account_menu_add_device_btn));
        }

        message = (TextView) findViewById(R.id.account_menu_message_text_btn_desc);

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
     * Replaces the shown text. A call made before initView, or when the view is missing, is
     * dropped and not kept for later.
     */
    public void setMessage(String errorMessage){
        if(this.message != null){
            message.setText(errorMessage);
        }
    }

    /**
     * Overrides View.setOnClickListener. The listener is kept for the back button and is not
     * attached to this layout.
     */
    public void setOnClickListener(View.OnClickListener onClickListener){
        buttonClickListener = onClickListener;
    }

    public void setCloseButtonClickListener(View.OnClickListener onClickListener){
        closeButtonClickListener = onClickListener;
    }
}
