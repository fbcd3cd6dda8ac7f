package kr.co.callalin.mdev.android.view;

import android.app.Activity;

import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;

/**
 * The spinner that screens show while they wait for the network (the loading dialog).
 */
public class NXProgressDialog extends NPLoadingDialog {

    /**
     * Adds nothing of its own. The behaviour comes from NPLoadingDialog.
     */
    public NXProgressDialog(Activity activity) {
        super(activity);
    }
}
