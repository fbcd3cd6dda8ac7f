package com.callalin.core.util;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * Application state helpers.
 */
public class NXApplicationUtil {

    /**
     * True while the app's process is in the foreground: one of its Activities is started (the
     * process lifecycle, which the lifecycle-process provider sets up).
     */
    public static boolean isRunningForeground(Context context) {
        // STARTED or RESUMED both count, so a started but not resumed activity still makes the
        // process foreground.
        return ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }
}
