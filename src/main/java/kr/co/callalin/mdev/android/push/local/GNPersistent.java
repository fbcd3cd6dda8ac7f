package kr.co.callalin.mdev.android.push.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.callalin.core.util.NXJsonUtil;

import java.util.Map;

/**
 * The local pushes the game scheduled, kept across restarts (one preferences file, the push's JSON
 * under its notification ID) so that they can be listed and cancelled and the alarm finds its push.
 */
public class GNPersistent {
    /**
     * Renaming this file would orphan every stored push.
     */
    private static final String PREFERENCES_NAME = "kr.co.callalin.mdev.android.push.local.GNPersistent";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** The push stored under the ID, or null. */
    public static NPNotificationData get(Context context, String notificationID) {
        String json = preferences(context).getString(notificationID, null);
        // Returns null when nothing is stored under the ID.
        return json == null ? null : NXJsonUtil.fromObject(json, NPNotificationData.class);
    }

    /** Stores the push under its notification ID, replacing the one stored there. */
    public static void safe(Context context, NPNotificationData data) {
        // The key is the ID as a decimal string, the same form NPNotification looks up with.
        // apply() writes in the background.
        preferences(context).edit().putString("" + data.notificationID, NXJsonUtil.toJsonString(data)).apply();
    }

    public static SparseArray<NPNotificationData> getAll(Context context) {
        SparseArray<NPNotificationData> all = new SparseArray<>();
        for (Map.Entry<String, ?> entry : preferences(context).getAll().entrySet()) {
            // Every value in the file must be a push's JSON string. Any other type fails the cast.
            NPNotificationData data = NXJsonUtil.fromObject((String) entry.getValue(), NPNotificationData.class);
            all.put(data.notificationID, data);
        }
        return all;
    }

    public static void deleteAll(Context context) {
        // An alarm that fires after this finds nothing and only logs.
        preferences(context).edit().clear().apply();
    }
}
