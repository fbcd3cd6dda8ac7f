package kr.co.callalin.toy.android.ui.auth.accountmenu.implement;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuState;
import kr.co.callalin.toy.android.ui.auth.accountmenu.view.NXPAccountMenuInitialView;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The account menu's first screen: how the user is signed in, and the way to change or link the
 * account, to link another device, or to sign out. Back closes the menu (a cancel).
 */
public class NXPAccountMenuInitialState implements NXPAccountMenuState {

    private NXPAccountMenuInitialView initialView;

    @Override
    public View createView(final NXPAccountMenuDialog accountMenuDialog) {
        final Activity activity = accountMenuDialog.getActivity();
        initialView = (NXPAccountMenuInitialView) LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.nxp_account_menu_initial, null);
        initialView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                // Both link-account buttons lead to the same change screen.
                if (id == R.id.account_menu_etc_link_account_btn || id == R.id.account_menu_gcid_link_account_btn) {
                    accountMenuDialog.changeState(new NXPAccountMenuChangeState());
                } else if (id == R.id.account_menu_link_other_device_btn) {
                    accountMenuDialog.changeState(new NXPAccountMenuLinkState());
                } else if (id == R.id.account_menu_sign_out_btn) {
                    signOut(activity, accountMenuDialog);
                }
            }
        });
        // The login type is read once, when the view is built. Coming back here builds a new
        // state, so it is read again.
        initialView.setLoginType(NPAccount.getInstance(activity).getLoginType());
        return initialView;
    }

    private void signOut(Activity activity, final NXPAccountMenuDialog accountMenuDialog) {
        // This is the only path here that reports to the dialog's result listener.
        NXToyAuthManager.getInstance().logout(activity, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // The logout result is passed on with its code, text and detail kept but its tag
                // set to ShowAccountMenu. The caller therefore sees it as the account menu's
                // result, whether or not the logout succeeded.
                accountMenuDialog.getToyResultListener().onResult(new NXToyResult(result.errorCode, result.errorText, result.errorDetail, NXToyRequestTag.ShowAccountMenu.getValue()));
                // The menu closes after every logout result, success or error.
                accountMenuDialog.dismiss();
            }
        });
    }

    @Override
    public void setCloseButtonClickListener(View.OnClickListener listener) {
        initialView.setCloseButtonClickListener(listener);
    }

    @Override
    public void onBackPressed(NXPAccountMenuDialog accountMenuDialog) {
        // Back from the first screen closes the whole menu, with no further screen.
        accountMenuDialog.dismissDialog();
    }
}
