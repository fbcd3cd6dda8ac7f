package kr.co.callalin.toy.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import com.callalin.npaccount.R;

/**
 * A spinner over the screen while a screen waits for the network; the user cannot close it.
 */
public class NPLoadingDialog extends Dialog {

    public NPLoadingDialog(Activity activity) {
        super(activity, R.style.ToyDialogTheme);
        // Back and outside taps leave it open, so the code that shows it must dismiss it.
        setCancelable(false);
        setContentView(new ProgressBar(activity));
    }
}
