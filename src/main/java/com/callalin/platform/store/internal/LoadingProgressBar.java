package com.callalin.platform.store.internal;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The spinner shown over the game while a billing call runs. At most one is shown; dismiss is
 * safe when none is shown. Both may be called from any thread.
 */
public final class LoadingProgressBar {

    private static Dialog dialog;

    private LoadingProgressBar() {}

    public static void show(final Activity activity) {
        if (activity == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (dialog != null || activity.isFinishing()) {
                    return;
                }
                Dialog progress = new Dialog(activity);
                progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progress.setCancelable(false);
                progress.setContentView(new ProgressBar(activity));
                if (progress.getWindow() != null) {
                    progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                progress.show();
                dialog = progress;
            }
        });
    }

    public static void dismiss() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    return;
                }
                try {
                    dialog.dismiss();
                } catch (RuntimeException e) {
                    // The activity's window is already gone.
                }
                dialog = null;
            }
        });
    }

    /**
     * Posted from the main thread too, so that show and dismiss run in the order they are called.
     */
    private static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
