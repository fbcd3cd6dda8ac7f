package kr.co.callalin.toy.android.ui.web;

import android.app.Activity;

import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.web.NXPWebSettings;
import kr.co.callalin.npaccount.web.NXPWebURLRequest;

/**
 * An in-app web screen as NXPWeb drives it (NXPWebFragment).
 */
public interface INXPWeb {
    /**
     * Gets the page start, finish and error events of the shown page.
     */
    void setWebViewListener(NXPWebViewListener webViewListener);

    void setCloseListener(NPCloseListener closeListener);

    /**
     * Each of show and load takes either a plain URL or an NXPWebURLRequest.
     */
    void show(Activity activity, String url);

    void show(Activity activity, NXPWebURLRequest request);

    void load(String url);

    void load(NXPWebURLRequest request);

    void close();

    void setWebSettings(NXPWebSettings webSettings);

    NXPWebSettings getWebSettings();

    /**
     * Use with goBack to step back through pages the screen has shown.
     */
    boolean canGoBack();

    void goBack();
}
