/*
 * Schedules and cancels local notifications from intents handled one at a time on the service's
 * worker thread. onHandleIntent reads an int command and either parses JSON notification data,
 * with optionally base64-encoded text fields, and passes each item to dispatch, or cancels one,
 * several or all stored IDs. dispatch turns the time fields into an absolute moment, stores the
 * data through GNPersistent and sets a wake-up alarm whose broadcast targets NPNotification.
 * internalCancel rebuilds that same PendingIntent to remove the alarm.
 */
package kr.co.callalin.npaccount.push.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.store.internal.Utility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import kr.co.callalin.mdev.android.push.local.GNPersistent;
import kr.co.callalin.mdev.android.push.local.NPNotification;
import kr.co.callalin.mdev.android.push.local.NPNotificationData;

public class ToyLocalPushService extends IntentService {
    public static final int DISPATCH_COMMAND = 0;
    public static final int DISPATCH_LIST_COMMAND = 1;
    public static final int CANCEL_COMMAND = 2;
    public static final int CANCEL_LIST_COMMAND = 3;
    public static final int CANCEL_ALL_COMMAND = 4;
    public static final String KEY_COMMAND = "command";
    public static final String KEY_NOTIFICIATON_DATA_LIST = "notification_data_list";
    public static final String KEY_NOTIFICATION_DATA = "notification_data";
    public static final String KEY_NOTIFICATION_IDS = "notification_ids";
    public static final String KEY_NOTIFICATION_ID = "notification_id";
    public static final String KEY_NOTIFICATION_BASE64_ENCODED = "notification_base64_encoded";

    public ToyLocalPushService() {
        super("ToyLocalPushService");
    }

    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }

        // Commands use the literal values of the constants above (0 dispatch, 1 dispatch list, 2
        // cancel, 3 cancel list, 4 cancel all); a missing command reads as -1, matches no case and
        // does nothing.
        int command = intent.getIntExtra("command", -1);
        switch(command) {
            case 0:
                NPNotificationData data;
                try {
                    // A parse failure is logged and treated like absent data, so the intent is
                    // ignored.
                    data = NXJsonUtil.fromObject(intent.getStringExtra("notification_data"), NPNotificationData.class);
                } catch (Exception e) {
                    ToyLog.d("Failed to parse local push notification data : " + e.toString());
                    e.printStackTrace();
                    data = null;
                }

                if (data == null) {
                    return;
                }

                // Only title, message and meta are decoded; the time and ID fields are used as
                // parsed.
                if (intent.getBooleanExtra("notification_base64_encoded", false)) {
                    data.title = Utility.base64DecodeStr(data.title);
                    data.message = Utility.base64DecodeStr(data.message);
                    data.meta = Utility.base64DecodeStr(data.meta);
                }

                dispatch(this.getApplicationContext(), data);
                break;
            case 1:
                List datas;
                try {
                    // The TypeToken carries the element type so the JSON array parses into
                    // NPNotificationData objects.
                    Type type = (new TypeToken<ArrayList<NPNotificationData>>() {
                    }).getType();
                    datas = (List) NXJsonUtil.fromObject(intent.getStringExtra("notification_data_list"), type);
                } catch (Exception e) {
                    ToyLog.d("Failed to parse local push notification data list : " + e.toString());
                    e.printStackTrace();
                    datas = null;
                }

                if (datas == null) {
                    return;
                }

                // The base64 flag is read once and applies to every item of the list.
                boolean base64Encoded = intent.getBooleanExtra("notification_base64_encoded", false);
                Iterator dataIterator = datas.iterator();

                while(dataIterator.hasNext()) {
                    NPNotificationData notificationData = (NPNotificationData) dataIterator.next();
                    if (base64Encoded) {
                        notificationData.title = Utility.base64DecodeStr(notificationData.title);
                        notificationData.message = Utility.base64DecodeStr(notificationData.message);
                        notificationData.meta = Utility.base64DecodeStr(notificationData.meta);
                    }

                    dispatch(this.getApplicationContext(), notificationData);
                }
                break;
            case 2:
                this.cancel(this.getApplicationContext(), intent.getIntExtra("notification_id", -1));
                break;
            case 3:
                int[] notificationIds = intent.getIntArrayExtra("notification_ids");
                int[] ids = notificationIds;
                int count = notificationIds.length;

                for(int index = 0; index < count; ++index) {
                    int id = ids[index];
                    this.cancel(this.getApplicationContext(), id);
                }
                break;
            case 4:
                this.cancelAll(this.getApplicationContext());
        }

    }

    public void cancel(Context context, int id) {
        this.internalCancel(context, id);
    }

    public void cancelAll(Context context) {
        SparseArray<NPNotificationData> localNotifications = getLocalNotifications(context);

        // Each key of the sparse array is a stored notification ID.
        for(int i = 0; i < localNotifications.size(); ++i) {
            int keyAt = localNotifications.keyAt(i);
            ToyLog.d("KeyAt " + keyAt);
            this.internalCancel(context, keyAt);
        }

    }

    private void internalCancel(Context context, int id) {
        // The stored record is saved back with a null time rather than deleted, so it stays in the
        // store, and in cancelAll's list, without a schedule.
        NPNotificationData notificationData = GNPersistent.get(context, "" + id);
        if (notificationData != null) {
            notificationData.time = null;
            GNPersistent.safe(context, notificationData);
        }

        // Same target class, the ID as action and request code 0 as in dispatch, so getBroadcast
        // returns the PendingIntent that alarm was set with; the extra plays no part in that
        // match.
        Intent intent = new Intent(context, NPNotification.class);
        intent.setAction("" + id);
        intent.putExtra("id", id);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 134217728 | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService("alarm");

        // Errors are logged and swallowed, so one failing ID does not stop cancelAll's loop.
        try {
            am.cancel(sender);
            sender.cancel();
        } catch (Exception e) {
            ToyLog.d("AlarmManager.cancel() or PendingIntent.cancel() error message : " + e.getMessage());
        }

    }

    public static SparseArray<NPNotificationData> getLocalNotifications(Context context) {
        return GNPersistent.getAll(context);
    }

    @Deprecated
    public static void clearLocalNotifications(Context context) {
        GNPersistent.deleteAll(context);
    }

    /**
     * pushType 1 treats the time fields as an offset from now, 0 as an absolute date with a
     * 1-based month, and 2 fires five seconds from now; any other type keeps the current moment.
     * Calendar fields 1, 2, 5, 11, 12 and 13 are year, month, day of month, hour of day, minute
     * and second.
     */
    public static void dispatch(Context context, NPNotificationData data) {
        Calendar date = Calendar.getInstance();
        if (data.pushType == 1) {
            // Example: at 10:58:30 an offset of 0 hours, 2 minutes and 40 seconds gives 11:01:10;
            // the fields are then rewritten to that time and the type set to 0, so the saved
            // record is not shifted again.
            date.add(1, data.time.year);
            date.add(2, data.time.month);
            date.add(5, data.time.day);
            date.add(11, data.time.hour);
            date.add(12, data.time.minute);
            date.add(13, data.time.sec);
            data.pushType = 0;
            data.time.year = date.get(1);
            // Calendar months start at 0, so one is added to store the 1-based month that the
            // pushType 0 branch subtracts again.
            data.time.month = date.get(2) + 1;
            data.time.day = date.get(5);
            data.time.hour = date.get(11);
            data.time.minute = date.get(12);
            data.time.sec = date.get(13);
        } else if (data.pushType == 0) {
            date.set(1, data.time.year);
            date.set(2, data.time.month - 1);
            date.set(5, data.time.day);
            date.set(11, data.time.hour);
            date.set(12, data.time.minute);
            date.set(13, data.time.sec);
        } else if (data.pushType == 2) {
            date.add(13, 5);
        }

        ToyLog.d("dispatch alarm regist calendar = " + date);
        // The record is saved before the alarm is set, so it is stored even if setting the alarm
        // fails below.
        GNPersistent.safe(context, data);
        Intent intent = new Intent(context, NPNotification.class);
        // The action and extra use the notification ID, so each ID gets its own PendingIntent
        // under request code 0. The flag value is FLAG_UPDATE_CURRENT (immutable, as API 31 and
        // later require), so dispatching the same ID again replaces its alarm.
        intent.setAction("" + data.notificationID);
        intent.putExtra("id", data.notificationID);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 134217728 | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService("alarm");

        try {
            // Type 0 is RTC_WAKEUP, a wall-clock time that wakes the device; from API 23 the alarm
            // is exact and also fires in idle mode, and from API 19 it is exact.
            if (Build.VERSION.SDK_INT >= 23) {
                am.setExactAndAllowWhileIdle(0, date.getTimeInMillis(), sender);
            } else if (Build.VERSION.SDK_INT >= 19) {
                am.setExact(0, date.getTimeInMillis(), sender);
            } else {
                am.set(0, date.getTimeInMillis(), sender);
            }
        } catch (Exception e) {
            ToyLog.d("AlarmManager.set() failed. error message : " + e.getMessage());
        }

    }
}
