/*
 * Static helpers for the Unreal-side bridge. A flag, off by default, gates forwarding of
 * notifications as JSON to the native OnReceivePushNotification. getUnrealClass looks up the
 * GameActivity class by name and returns null when that class is not on the class path.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.util.NXJsonUtil;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.gcm.NXPBaseFcmMessagingService;

public class NXPUnreal {
    public static boolean enableReceivePushNotificiationForForeground;

    public static void setEnableReceivePushNotificationForForeground(boolean enable){
        enableReceivePushNotificiationForForeground = enable;
    }

    public static Class getUnrealClass() {
        try {
            Class<?> classForGameActivity = Class.forName("com.epicgames.ue4.GameActivity");

            return classForGameActivity;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static void forwardNotification(NXPBaseFcmMessagingService.NXNotification notification){
        try {
         if(enableReceivePushNotificiationForForeground){
             Map<Object,Object> msg = new HashMap<>();
             msg.put("title" , notification.subject == null ? "" : notification.subject.toString());
             msg.put("message" , notification.message == null ? "" : notification.message.toString());
             // Each missing field becomes an empty string, so the map always holds title, message
             // and meta.
             msg.put("meta" , notification.metaString != null ? notification.metaString : "");

             String json = NXJsonUtil.toJsonString(msg, Map.class);
             OnReceivePushNotification(json);
         }
        }catch (Exception e){
            e.printStackTrace();
        } catch (Throwable e) {
            // Catching Throwable also swallows an UnsatisfiedLinkError from the native call, so
            // callers such as NXPFcmMessagingService.notify never see a failure from this method.
            e.printStackTrace();
        }
    }

    public native static void OnReceivePushNotification(String result);

}
