package com.teltarix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The platform's message dialogs.
 */
public final class DialogManager {

    private DialogManager() {}

    public static void showErrorDialog(Activity activity, String message, boolean cancelable, DialogInterface.OnDismissListener onDismiss) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(cancelable)
                .create();
        // onDismiss runs however the alert closes: the OK button (its null listener still
        // dismisses), back when cancelable, or dismiss().
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
    }
}
