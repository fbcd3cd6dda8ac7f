package kr.co.callalin.npaccount.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

/**
 * The notification channels of pushes (Android O and later): one for the default sound and one per
 * sound of the app's res/raw that a push names.
 */
public class NXPNotificationManager {
    private static final String CHANNEL_ID = "nxp_push";
    private static final NXPNotificationManager instance = new NXPNotificationManager();

    public static NXPNotificationManager getInstance() {
        return instance;
    }

    /** The channel of the sound, created the first time. */
    public String getChannelId(Context context, String sound) {
        String packageName = context.getPackageName();
        // getIdentifier answers 0 when res/raw has no such name, so an unknown or empty sound
        // falls back to the default channel.
        boolean ownSound = NXStringUtil.isNotEmpty(sound) && context.getResources().getIdentifier(sound, "raw", packageName) != 0;
        // For example, the sound "bell" gives the channel "nxp_push_bell".
        String channelId = ownSound ? CHANNEL_ID + "_" + sound : CHANNEL_ID;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A channel's sound cannot change once the channel is created, so each sound has its own
        // channel and an existing channel is reused unchanged.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.nxp_notification_channel_name), NotificationManager.IMPORTANCE_HIGH);
            if (ownSound) {
                channel.setSound(Uri.parse("android.resource://" + packageName + "/raw/" + sound),
                        new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            }
            notificationManager.createNotificationChannel(channel);
        }
        return channelId;
    }
}
