package com.callalin.core.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class NXToastUtil {

    /**
     * Shows a toast from any thread.
     */
    public static void show(final Context context, final String text, final int duration) {
        // Toast needs a thread with a Looper, so the call is moved to the main looper. It runs
        // after the current main-thread message even when the caller is already on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }
}
