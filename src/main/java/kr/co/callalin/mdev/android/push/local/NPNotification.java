package kr.co.callalin.mdev.android.push.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.callalin.core.toylog.ToyLog;

import java.util.List;

import kr.co.callalin.npaccount.gcm.NXPBaseFcmMessagingService;

/**
 * The alarm of a local push (extra "id", the notification ID): it hands the stored push to the
 * app's push service (the manifest's service for com.google.firebase.MESSAGING_EVENT), which shows
 * it or gives it to the game.
 */
public class NPNotification extends BroadcastReceiver {
    private static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives -1, which normally matches no stored push.
        int id = intent.getIntExtra("id", -1);
        NPNotificationData data = GNPersistent.get(context, "" + id);
        if (data == null) {
            ToyLog.d("No local push stored for id " + id);
            return;
        }

        Bundle bundle = new Bundle();
        // Every value goes in as a string, the notification ID too.
        bundle.putString("isLocalPush", "true");
        bundle.putString("title", data.title);
        bundle.putString("message", data.message);
        bundle.putString("meta", data.meta);
        bundle.putString("notificationID", "" + data.notificationID);

        // Only services of this app's own package that declare the messaging event are found.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(new Intent(MESSAGING_EVENT).setPackage(context.getPackageName()), 0);
        for (ResolveInfo service : services) {
            try {
                // This builds a fresh object of the service class through its no-argument
                // constructor, not the running service. A class that cannot be built is logged,
                // and the next one is tried.
                Object instance = Class.forName(service.serviceInfo.name).getDeclaredConstructor().newInstance();
                if (instance instanceof NXPBaseFcmMessagingService) {
                    ((NXPBaseFcmMessagingService) instance).onLocalPush(context, bundle);
                    // The first matching service takes the push, and later ones are not asked. The
                    // stored push stays stored.
                    return;
                }
            } catch (ReflectiveOperationException e) {
                ToyLog.e("Cannot create the push service " + service.serviceInfo.name + ": " + e);
            }
        }
        // Reached when no service matched or every one failed to build.
        ToyLog.d("No push service takes the local push " + id);
    }
}
