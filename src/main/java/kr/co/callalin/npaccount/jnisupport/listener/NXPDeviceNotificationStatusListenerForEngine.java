package kr.co.callalin.npaccount.jnisupport.listener;

/**
 * Listener of the device's notification status, for an engine (the status as a number).
 */
public interface NXPDeviceNotificationStatusListenerForEngine {
    void onResult(int resultType);
}
