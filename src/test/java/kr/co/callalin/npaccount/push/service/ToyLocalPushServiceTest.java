package kr.co.callalin.npaccount.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.util.SparseArray;

import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

import kr.co.callalin.mdev.android.push.local.NPNotificationData;

@RunWith(RobolectricTestRunner.class)
public class ToyLocalPushServiceTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Stored local pushes stay between tests unless cleared here.
        ToyLocalPushService.clearLocalNotifications(application);
        SdkReset.afterTest();
    }

    /**
     * NO_WRAP keeps line breaks out of the JSON string values.
     */
    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Title, message and meta go as Base64, and the time carries only an hour, with year, month
     * and day at 0.
     */
    private static String push(int id, int pushType, int hours, String title) {
        return "{\"notificationID\":" + id + ",\"pushType\":" + pushType + ",\"title\":\"" + base64(title) + "\",\"message\":\"" + base64("Come and play")
                + "\",\"meta\":\"" + base64("{\"reward\":" + id + "}") + "\",\"time\":{\"year\":0,\"month\":0,\"day\":0,\"hour\":" + hours + ",\"minute\":0,\"sec\":0}}";
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void theGameSchedulesListsAndCancelsLocalPushesAndAnAlarmShowsItsPush() {
        ActivityController<ExampleGameActivity> game = ExampleHost.startGame();
        Intent schedule = new Intent(application, ToyLocalPushService.class)
                .putExtra(ToyLocalPushService.KEY_COMMAND, ToyLocalPushService.DISPATCH_LIST_COMMAND)
                .putExtra(ToyLocalPushService.KEY_NOTIFICIATON_DATA_LIST, "[" + push(11, 1, 2, "Energy") + "," + push(12, 2, 0, "Raid") + "]")
                .putExtra(ToyLocalPushService.KEY_NOTIFICATION_BASE64_ENCODED, true);
        application.startService(schedule);
        // Each scheduled push has its own alarm.
        ExampleHost.runUntil(() -> alarms().size() == 2);

        SparseArray<NPNotificationData> pushes = ToyLocalPushService.getLocalNotifications(application);
        assertEquals("Energy|Raid", pushes.get(11).title + "|" + pushes.get(12).title);
        // The offset push is kept with the time it fires at.
        Calendar inTwoHours = Calendar.getInstance();
        inTwoHours.add(Calendar.HOUR_OF_DAY, 2);
        // Type 1 is stored as type 0 once its offset is resolved to a time.
        assertEquals(0, pushes.get(11).pushType);
        // Calendar wraps the day, so at 22:30 two hours on gives hour 0 of the next day.
        assertEquals(inTwoHours.get(Calendar.HOUR_OF_DAY), pushes.get(11).time.hour);

        application.startService(new Intent(application, ToyLocalPushService.class)
                .putExtra(ToyLocalPushService.KEY_COMMAND, ToyLocalPushService.CANCEL_COMMAND)
                .putExtra(ToyLocalPushService.KEY_NOTIFICATION_ID, 11));
        ExampleHost.runUntil(() -> alarms().size() == 1);
        // Canceling keeps the stored push but clears its time, and its alarm goes.
        assertNull(ToyLocalPushService.getLocalNotifications(application).get(11).time);

        // The player left the game; the raid's alarm fires and its push shows in the tray.
        ExampleHost.stopGame(game);
        // Only the raid's alarm is left.
        ShadowAlarmManager.ScheduledAlarm raid = alarms().get(0);
        // Its trigger time is due within 5 s of now.
        assertTrue(raid.getTriggerAtMs() <= System.currentTimeMillis() + 5000);
        try {
            // PendingIntent.send throws a checked exception, wrapped here so the test needs no
            // throws clause.
            raid.operation.send();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Idling delivers the alarm's intent, which posts the notification.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> tray = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, tray.size());
        // The tray shows the title and message decoded from Base64.
        assertEquals("Raid|Come and play", tray.get(0).extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + tray.get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
