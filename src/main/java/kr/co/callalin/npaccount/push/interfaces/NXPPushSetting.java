package kr.co.callalin.npaccount.push.interfaces;

import android.content.Context;

import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The player's push settings on the push server.
 */
public interface NXPPushSetting {
    /**
     * Both calls return nothing, and their answer comes through the listener.
     */
    void getPolicy(Context context, NPListener listener);

    void setPolicy(Context context, NXPPushPolicies policies, String packageName, NPListener listener);
}
