package kr.co.callalin.toy.android.ui.web;

import kr.co.callalin.npaccount.web.result.NXPToyWebResult;

/**
 * Gets the page events of an NXPWebView.
 */
public interface NXPWebViewListener {
    void onStartedLoading(String url);

    void onFinishedLoading(String url);

    /**
     * Load failures come as an NXPToyWebResult, not as raw WebView error arguments.
     */
    void onReceivedError(NXPToyWebResult result);
}
