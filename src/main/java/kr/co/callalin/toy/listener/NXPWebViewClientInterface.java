package kr.co.callalin.toy.listener;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * The WebViewClient events that a screen's WebViewClient passes on to the view that shows the page.
 */
public interface NXPWebViewClientInterface {
    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    /**
     * Same meaning as in WebViewClient: true means the app handles the URL and the WebView does
     * not load it.
     */
    boolean shouldOverrideUrlLoading(WebView view, String url);

    /**
     * The four-argument form of WebViewClient.onReceivedError.
     */
    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
