/*
 * Shows this device's code for linking another device, split into four groups of four characters,
 * under a localized title and description. Back and close clicks pass through one shared listener
 * to the two listeners set from outside. Both must be set before a click, since neither is
 * null-checked.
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

/**
 * 다른 디바이스 연동 코드 표시 화면 구현
 */
public class NXPAccountMenuGenerateCodeView extends NXPLinearLayout implements NXPAccountMenuOnClickListener {

    private TextView receiveCodeLinkOtherDeviceDescription; // 다른 디바이스로 연동 설명
    private TextView receiveCodeLinkOtherDeviceCode;        // 연동에 필요한 코드

    private View.OnClickListener buttonClickListener;    // 버튼 클릭시 커스텀 클릭
    private View.OnClickListener closeButtonClickListener;    // 닫기 버튼 클릭시 커스텀 클릭

    public NXPAccountMenuGenerateCodeView(Context context) {
        super(context);
    }

    public NXPAccountMenuGenerateCodeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(getContext());
        TextView title = ((TextView) findViewById(R.id.title));

        if (title != null) {
            title.setText(localeManager.getString(R.string.npres_account_menu_add_device_btn));
        }

        receiveCodeLinkOtherDeviceDescription =
            (TextView) findViewById(R.id.account_menu_receive_code_link_other_device_desc);

        if (receiveCodeLinkOtherDeviceDescription != null) {
            receiveCodeLinkOtherDeviceDescription.setText(localeManager.getString(R.string.npres_account_menu_link_other_device_code_desc));
        }

        // May be null when the layout lacks this id; setMigrationCode then formats the code but
        // shows nothing.
        receiveCodeLinkOtherDeviceCode = (TextView) findViewById(R.id.account_menu_receive_code_link_other_device);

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
     * Overrides View.setOnClickListener; the listener only receives back-button clicks routed from
     * onSwallowClickListener.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.buttonClickListener = listener;
    }

    public void setCloseButtonClickListener(View.OnClickListener listener) {
        this.closeButtonClickListener = listener;
    }

    /**
     * Migration 코드를 4자리씩 띄어서 설정
     */
    public void setMigrationCode(String code) {
        // Needs a non-null code of at least 16 characters, or substring throws; characters after
        // the 16th are dropped. Example: "ABCD1234EFGH5678" becomes "ABCD 1234 EFGH 5678".
        String result = code.substring(0, 4) + " " + code.substring(4, 8) + " " + code.substring(8, 12) + " " + code.substring(12, 16);
        if (receiveCodeLinkOtherDeviceCode != null) {
            receiveCodeLinkOtherDeviceCode.setText(result);
        }
    }

    /**
     * UI에서 발생한 클릭에 대한 이벤트를 부모에게 전달
     */
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {

            // Close returns early so only closeButtonClickListener runs; the only other wired
            // view, back, goes to buttonClickListener.
            if(v.getId() == R.id.closeBtn) {
                closeButtonClickListener.onClick(v);
                return;
            }

            buttonClickListener.onClick(v);
        }
    };
}
