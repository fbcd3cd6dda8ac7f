package kr.co.callalin.toy.android.ui.auth.accountmenu.implement;

import android.view.LayoutInflater;
import android.view.View;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.plate.request.NXToyMigrationRequest;
import kr.co.callalin.npaccount.plate.result.NXToyMigrationResult;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuState;
import kr.co.callalin.toy.android.ui.auth.accountmenu.view.NXPAccountMenuGenerateCodeView;

/**
 * Shows the account's code (its migration code) that the other device types in; when the server
 * gives none, its message (back leads to the link screen). Back returns to the link screen.
 */
public class NXPAccountMenuGenerateCodeState implements NXPAccountMenuState {

    private NXPAccountMenuGenerateCodeView generateCodeView;

    @Override
    public View createView(final NXPAccountMenuDialog accountMenuDialog) {
        // The cast holds only while the root of nxp_account_menu_generate_code is an
        // NXPAccountMenuGenerateCodeView. The view is inflated with the application context and no
        // parent.
        generateCodeView = (NXPAccountMenuGenerateCodeView) LayoutInflater.from(accountMenuDialog.getActivity().getApplicationContext()).inflate(R.layout.nxp_account_menu_generate_code, null);
        generateCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.backBtn) {
                    onBackPressed(accountMenuDialog);
                }
            }
        });
        // A new code request goes out every time this screen is built. Its answer comes back
        // later, after createView has returned the view.
        NXToyRequestPostman.getInstance().postRequest(new NXToyMigrationRequest(NXToyMigrationRequest.PATH_CODE, null), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // An errorCode of 0 is success, and only then is the result read as an
                // NXToyMigrationResult.
                if (result.errorCode == 0) {
                    generateCodeView.setMigrationCode(((NXToyMigrationResult) result).result.code);
                } else {
                    // On error, the message screen shows errorText, and back from it leads to the
                    // link screen.
                    accountMenuDialog.changeState(new NXPAccountMenuMessageState(NXPAccountMenuMessageState.RETURN_LINK_STATE, result.errorText));
                }
            }
        });
        return generateCodeView;
    }

    @Override
    public void setCloseButtonClickListener(View.OnClickListener listener) {
        // This needs createView to have run first, or generateCodeView is still null.
        generateCodeView.setCloseButtonClickListener(listener);
    }

    @Override
    public void onBackPressed(NXPAccountMenuDialog accountMenuDialog) {
        accountMenuDialog.changeState(new NXPAccountMenuLinkState());
    }
}
