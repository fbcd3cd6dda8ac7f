package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The request code of the notification being built (its ID, and the request code of its
 * PendingIntents), kept in preferences so that notifications after a restart do not replace
 * earlier ones.
 */
public class NXPNotificationSharedPreferenceUtils {
    private static final String PREFERENCES_NAME = "kr.co.callalin.npaccount.gcm.notification";
    private static final String KEY_REQUEST_CODE = "requestCode";

    public static int getCurrentRequestCode(Context context) {
        return preferences(context).getInt(KEY_REQUEST_CODE, 0);
    }

    /** Moves to the next notification's request code and answers it. */
    public static synchronized int nextRequestCode(Context context) {
        // The stored default is 0, so the first code is 1. After Integer.MAX_VALUE the code wraps
        // to a negative number.
        int next = getCurrentRequestCode(context) + 1;
        preferences(context).edit().putInt(KEY_REQUEST_CODE, next).apply();
        return next;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
