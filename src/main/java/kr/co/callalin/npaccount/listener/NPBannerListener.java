package kr.co.callalin.npaccount.listener;

import android.app.Activity;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The game's listener of the full-screen banners: a banner's click (its landing data), a failure,
 * and the banners' close.
 */
public interface NPBannerListener {
    void onBannerClick(Activity activity, String data);

    /**
     * result carries the failure's error code and text.
     */
    void onFailed(NXToyResult result);

    void onDismissBanner();
}
