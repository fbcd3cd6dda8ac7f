/*
 * Shows a single message as one state of the account-menu dialog. On back, it replaces itself with
 * a new link state or platform-select state, chosen by the type given at construction. createView
 * inflates the message layout, keeps the view and fills in the message.
 * setCloseButtonClickListener forwards to that kept view, so it works only after createView has
 * run.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.implement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuState;
import kr.co.callalin.toy.android.ui.auth.accountmenu.view.NXPAccountMenuMessageView;

/**
 * 메시지를 표시하는 상태 클래스
 */
public class NXPAccountMenuMessageState implements NXPAccountMenuState {

    private String message;

    private NXPAccountMenuMessageView messageView;
    /**
     * Holds RETURN_LINK_STATE or RETURN_PLATFORM_SELECT_STATE; any other value makes back presses
     * leave the dialog in its current state.
     */
    private int resultDialogType;

    public static final int RETURN_LINK_STATE = 0;
    public static final int RETURN_PLATFORM_SELECT_STATE = 1;

    /**
     * 초기 상태 설정
     */
    public NXPAccountMenuMessageState(int type, String message) {
        this.resultDialogType = type;
        this.message = message;
    }

    /**
     * LayoutInflater를 이용하여 View를 생성하고 필요한 설정을 추가
     */
    @Override
    public View createView(final NXPAccountMenuDialog dialog) {
        // layoutInflater를 이용하여 layout생성
        LayoutInflater layoutInflater = (LayoutInflater) dialog.getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated view is kept in messageView so that setCloseButtonClickListener can reach
        // it later.
        messageView = (NXPAccountMenuMessageView) layoutInflater.inflate(R.layout.nxp_account_menu_message, null);
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the back button's id triggers navigation; clicks with any other id reported
                // by the view are ignored.
                if (v.getId() == R.id.backBtn) {
                    onBackButtonPressed(dialog);
                }
            }
        });

        messageView.setMessage(message);
        return messageView;
    }

    public void setCloseButtonClickListener(View.OnClickListener listener) {
        messageView.setCloseButtonClickListener(listener);
    }

    /**
     * 백버튼 클릭시 resultDialogType에 따라 이전 상태로 돌아감
     */
    @Override
    public void onBackPressed(NXPAccountMenuDialog dialog) {
        // The system back key and the on-screen back button both go through onBackButtonPressed,
        // so they always lead to the same target state.
        onBackButtonPressed(dialog);
    }

    private void onBackButtonPressed(NXPAccountMenuDialog dialog) {
        if (resultDialogType == RETURN_LINK_STATE) {
            // A new state object is built on each back press rather than reused.
            dialog.changeState(new NXPAccountMenuLinkState());
        } else if (resultDialogType == RETURN_PLATFORM_SELECT_STATE) {
            dialog.changeState(new NXPAccountMenuSelectPlatformState());
        }
    }
}
