package kr.co.callalin.npaccount.listener;

/**
 * The game's listener of the device's push token.
 */
public interface NXPPushTokenListener {
    /**
     * token is the device's push token as the SDK got it.
     */
    void onResult(String token);
}
