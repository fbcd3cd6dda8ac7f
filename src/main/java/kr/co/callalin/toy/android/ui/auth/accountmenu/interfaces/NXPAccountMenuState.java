package kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces;

import android.view.View;

import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;

/**
 * One screen of the account menu: it builds its view for the dialog and handles back.
 */
public interface NXPAccountMenuState {

    /**
     * This is called each time the dialog switches to this screen. Every switch makes a new state
     * object.
     */
    View createView(NXPAccountMenuDialog accountMenuDialog);

    /** After createView: the dialog's handler of the screen's close button. */
    void setCloseButtonClickListener(View.OnClickListener listener);

    /**
     * Each screen decides its own back target.
     */
    void onBackPressed(NXPAccountMenuDialog accountMenuDialog);
}
