package kr.co.callalin.mdev.android.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class NXActivityUtil {

    /**
     * True when there is no activity, or it is finishing or destroyed.
     */
    public static boolean isNotRunningActivity(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * True when some app can take the intent.
     */
    public static boolean isIntentAvailable(Activity activity, Intent intent) {
        return !activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Runs on the main thread: at once when called there, else posted.
     */
    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable has finished before this returns. Elsewhere it runs
        // later, so callers cannot count on it having run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // Each call that posts builds a new Handler.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
