package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

/**
 * A page of the arena membership (its terms, its policy) in the web dialog, with its title bar.
 */
public class NXPArenaWebDialog extends NXPWebDialog {

    public static NXPArenaWebDialog newInstance(Activity activity, String url) {
        NXPArenaWebDialog dialog = new NXPArenaWebDialog();
        // Only the arguments of the base's dialog are taken, so this subclass opens with the same
        // web setup.
        dialog.setArguments(NXPWebDialog.newInstance(activity, new NXPWebInfo(url)).getArguments());
        return dialog;
    }
}
