package kr.co.callalin.toy.android.ui.secondpassword.interfaces.view;

import android.app.Fragment;
import android.view.View;

/**
 * A second-password screen's view, shown in NXPSecondPasswordDialog.
 */
public interface NXPBaseView {
    View getView();

    /**
     * The views here cast this to NXPSecondPasswordDialog, so only that fragment fits.
     */
    void setFragment(Fragment fragment);

    void onDismiss();

    void onBackPressed();
}
