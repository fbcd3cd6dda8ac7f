package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.youtubereward.result.NXPGetGooglePlayerInfoResult;

/**
 * Gets the answer of the Google player info query.
 */
public interface NXPGetGooglePlayerInfoListener {
    void onResult(NXPGetGooglePlayerInfoResult result);
}
