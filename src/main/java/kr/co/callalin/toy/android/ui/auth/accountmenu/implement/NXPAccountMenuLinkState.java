package kr.co.callalin.toy.android.ui.auth.accountmenu.implement;

import android.view.LayoutInflater;
import android.view.View;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuState;
import kr.co.callalin.toy.android.ui.auth.accountmenu.view.NXPAccountMenuLinkView;

/**
 * Linking another device: show this account's code (to type on the other device), or type the
 * code another device shows. Back returns to the first screen.
 */
public class NXPAccountMenuLinkState implements NXPAccountMenuState {

    private NXPAccountMenuLinkView linkView;

    @Override
    public View createView(final NXPAccountMenuDialog accountMenuDialog) {
        // The cast holds only while the root of nxp_account_menu_link is an
        // NXPAccountMenuLinkView.
        linkView = (NXPAccountMenuLinkView) LayoutInflater.from(accountMenuDialog.getActivity().getApplicationContext()).inflate(R.layout.nxp_account_menu_link, null);
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                // One button shows this account's code, and the other takes a code from another
                // device.
                if (id == R.id.account_menu_select_link_other_device_code_btn) {
                    accountMenuDialog.changeState(new NXPAccountMenuGenerateCodeState());
                } else if (id == R.id.account_menu_select_receive_code_link_other_device_btn) {
                    accountMenuDialog.changeState(new NXPAccountMenuConfirmCodeState());
                } else if (id == R.id.backBtn) {
                    // The header back button does the same as the system back.
                    onBackPressed(accountMenuDialog);
                }
            }
        });
        return linkView;
    }

    @Override
    public void setCloseButtonClickListener(View.OnClickListener listener) {
        linkView.setCloseButtonClickListener(listener);
    }

    @Override
    public void onBackPressed(NXPAccountMenuDialog accountMenuDialog) {
        // A fresh first-screen state is made here, so its view and login type are rebuilt.
        accountMenuDialog.changeState(new NXPAccountMenuInitialState());
    }
}
