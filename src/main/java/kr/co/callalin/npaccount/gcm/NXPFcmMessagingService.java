/*
 * Hands push and local notifications to the engine bridges, or posts them as system notifications
 * when that is needed. notify sends the notification's meta string through NXPUnity and then
 * NXPUnreal. A forced notification is always posted through notifyNotification afterwards, while a
 * non-forced one is posted only when a bridge call throws. onLocalPush builds an NXNotification
 * from the stored bundle and tries the bridges only while the app is in the foreground; otherwise
 * it posts the notification directly.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXApplicationUtil;

import kr.co.callalin.npaccount.jnisupport.NXPUnity;
import kr.co.callalin.npaccount.jnisupport.NXPUnreal;

public class NXPFcmMessagingService extends NXPBaseFcmMessagingService
{
    public NXPFcmMessagingService()
    {
        super("NXPFcmMessagingService", true);

        ToyLog.d("Init NXPFcmMessagingService");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        ToyLog.d("Engine onMessageReceived");
    }

    @Override
    protected void notify(NXNotification notification, Bundle gppStoredData)
    {
        ToyLog.d("NXFcm Notification : Engine notifyNotification");

        boolean isForce = notification.isForce;

        try
        {
            ToyLog.d("Notify Engine sendMessage");
            // If this call throws, the NXPUnreal forward below is skipped for this notification.
            NXPUnity.unitySendMessage("NPAccount", "OnReceiveNotification", notification.metaString);
            NXPUnreal.forwardNotification(notification);
        }
        catch (UnsatisfiedLinkError e)
        {
            // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch to
            // reach the fallback post.
            e.printStackTrace();

            if (isForce == false)
            {
                notifyNotification(this, notification,gppStoredData, true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            if (isForce == false)
            {
               notifyNotification(this, notification,gppStoredData, true);
            }
        }

        // Forced notifications skip the posts in the catch blocks, so this is their single post,
        // made whether or not forwarding succeeded.
        if (isForce == true)
        {
            notifyNotification(this, notification,gppStoredData, true);
        }

    }

    @Override
    public void onLocalPush(Context context, Bundle gppStoredData)
    {
        ToyLog.d("Received local notification on Engine onLocalPush");

        NXNotification notification = new NXNotification(context, gppStoredData);

        if (NXApplicationUtil.isRunningForeground(context) == true)
        {
            ToyLog.d("Received local notification on foreground at Engine.");

            // Only UnsatisfiedLinkError falls back to a system notification here; any other
            // exception from the bridges propagates out of onLocalPush.
            try
            {
                NXPUnity.unitySendMessage("NPAccount", "OnReceiveNotification", notification.metaString);

                NXPUnreal.forwardNotification(notification);
            }
            catch (UnsatisfiedLinkError e)
            {
                e.printStackTrace();

                notifyNotification(context, notification, gppStoredData, false);
            }
        }
        else
        {
            notifyNotification(context, notification, gppStoredData, false);
        }
    }
}
