package kr.co.callalin.npaccount.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationButtonInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

/**
 * A notification button: a tap starts NXPNotificationService with the push and the button.
 */
public class NXPNotificationActionBuilder {

    public static NotificationCompat.Action build(Context context, NXPNotificationButtonInfo buttonInfo, NXPNotificationMessage message, int notificationId, int requestId) {
        Intent intent = new Intent(context, NXPNotificationService.class);
        // One action per button of the notification: the action tells the buttons' intents apart.
        intent.setAction(notificationId + "/" + buttonInfo.index);
        intent.putExtra("NOTIFICATION_MESSAGE", message);
        intent.putExtra("BUTTON_INFO", buttonInfo);
        // requestId keeps this button's PendingIntent apart from the others. FLAG_UPDATE_CURRENT
        // replaces the extras of a matching one. Android 12 targets require a mutability flag such
        // as FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getService(context, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Icon 0: the button has no icon of its own.
        return new NotificationCompat.Action(0, buttonInfo.name, pendingIntent);
    }
}
