package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeOffersResult;

/**
 * Gets the answer of the Twitch Prime offers query.
 */
public interface NXPTwitchPrimeOffersListener {
    void onResult(NXPToyTwitchPrimeOffersResult result);
}
