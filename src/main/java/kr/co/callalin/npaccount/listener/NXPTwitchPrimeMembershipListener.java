package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeMembershipResult;

/**
 * Gets the answer of the Twitch Prime membership query.
 */
public interface NXPTwitchPrimeMembershipListener {
    void onResult(NXPToyTwitchPrimeMembershipResult result);
}
