package kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces;

import android.view.View;

/**
 * A view of the account menu: its buttons' clicks go to the click listener, its close button's to
 * the close listener.
 */
public interface NXPAccountMenuOnClickListener {

    /**
     * One listener serves every button of the view. The states tell the buttons apart by view id.
     */
    void setOnClickListener(View.OnClickListener listener);

    void setCloseButtonClickListener(View.OnClickListener listener);
}
