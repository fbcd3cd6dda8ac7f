package kr.co.callalin.npaccount.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXApplicationUtil;

import java.util.Map;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

/**
 * The app's push service: a push that comes while the game is in front goes to {@link #notify}
 * when the service hands those to the game, every other one to the tray
 * ({@link #notifyNotification}). Local pushes come through {@link #onLocalPush} from their alarm.
 */
public abstract class NXPBaseFcmMessagingService extends FirebaseMessagingService {

    private final String name;
    private final boolean notifyInForeground;

    /**
     * @param name               the service's name, for the log
     * @param notifyInForeground true: pushes that come while the game is in front go to notify()
     */
    public NXPBaseFcmMessagingService(String name, boolean notifyInForeground) {
        this.name = name;
        this.notifyInForeground = notifyInForeground;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Bundle data = new Bundle();
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            data.putString(entry.getKey(), entry.getValue());
        }
        // The FCM message id is stored with the data, so every later step that gets only the
        // Bundle still has it.
        data.putString(NXPNotificationMessage.KEY_GOOGLE_MESSAGE_ID, remoteMessage.getMessageId());
        ToyLog.d(name + " onMessageReceived : " + data);

        NXNotification notification = new NXNotification(this, data);
        // The foreground check matters only when notifyInForeground is set; otherwise every push
        // goes to the tray.
        if (notifyInForeground && NXApplicationUtil.isRunningForeground(this)) {
            notify(notification, data);
        } else {
            // isRemotePush true: this push came from FCM, not from a local alarm.
            notifyNotification(this, notification, data, true);
        }
    }

    /** A push that came while the game is in front; here it goes to the tray. */
    protected void notify(NXNotification notification, Bundle gppStoredData) {
        notifyNotification(this, notification, gppStoredData, true);
    }

    /** A local push whose alarm fired; here it goes to the tray. */
    public void onLocalPush(Context context, Bundle gppStoredData) {
        notifyNotification(context, new NXNotification(context, gppStoredData), gppStoredData, false);
    }

    /**
     * Shows the push in the tray, built by NXPNotificationBuilder (which downloads its images, so
     * not on the main thread).
     */
    public void notifyNotification(Context context, NXNotification notification, Bundle gppStoredData, boolean isRemotePush) {
        NXPNotificationMessage message = new NXPNotificationMessage(context, gppStoredData);
        // Each push gets a new id, so it never replaces one already in the tray; the builder also
        // gets this number for its PendingIntents.
        int notificationId = NXPNotificationSharedPreferenceUtils.nextRequestCode(context);
        Notification built = new NXPNotificationBuilder(context).build(context, message, isRemotePush, notificationId);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, built);
    }

    /**
     * What the game is told of a push: its title, text and meta, and whether it must also show in
     * the tray (meta "force").
     */
    public static class NXNotification {
        public final boolean isForce;
        public final String metaString;
        public final String subject;
        public final String message;

        public NXNotification(Context context, Bundle gppStoredData) {
            // Built from the Bundle on its own, keeping only the fields the game is told.
            NXPNotificationMessage message = new NXPNotificationMessage(context, gppStoredData);
            this.isForce = message.isForce;
            this.metaString = message.metaString;
            this.subject = message.subject;
            this.message = message.body;
        }
    }
}
