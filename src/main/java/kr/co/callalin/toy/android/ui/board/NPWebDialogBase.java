package kr.co.callalin.toy.android.ui.board;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.util.NXStringUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXWebChromeClient;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * Base of the dialogs that show one web page (NXPWebInfo). A subclass sets the dialog's content
 * and webInfo in initContent, putting currentWebView into webViewContainer; the base then sets
 * the web view up, wires the header buttons and loads the page. Windows the page opens stack over
 * it. Back goes back in the page's history, then closes the dialog; on close the close listener
 * gets the dialog's name and request tag.
 */
public abstract class NPWebDialogBase extends NPDialogBase implements NXWebChromeClient.NXWebChromeClientDelegate {

    protected WebView currentWebView;
    protected NXPWebInfo webInfo;
    protected FrameLayout webViewContainer;
    protected NXToyLocaleManager localeManager;
    protected View closeButton;
    protected View backButton;
    protected ProgressBar progressBar;

    /**
     * These are the windows the page opened, newest last. They sit over currentWebView in
     * webViewContainer until closeWindow.
     */
    private final Deque<WebView> windows = new ArrayDeque<>();
    private NPCloseListener closeListener;

    public abstract NXToyRequestTag getRequestTag();

    public abstract String getDialogName();

    abstract void initContent(Dialog dialog);

    abstract List<Integer> getManagedViewIdList();

    public void setCloseListener(NPCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * The content goes straight into the dialog, so no view is returned.
     */
    @Override
    public View createView() {
        localeManager = NXToyLocaleManager.getInstance(applicationContext);
        // A web view set before createView is kept. Otherwise a new one is made with the activity.
        if (currentWebView == null) {
            currentWebView = new WebView(getActivity());
        }
        // initContent must set webInfo and webViewContainer and add currentWebView. Everything
        // below reads them.
        initContent(getDialog());
        initWebView(currentWebView);
        setHeaderButtonClickListener();

        String url = getURL();
        String postData = webInfo != null ? webInfo.getPostData() : null;
        // POST is used only when both URL and post data are present, and the body is sent as
        // UTF-8. Otherwise loadURL does a GET, which sends webInfo's headers but ignores a null
        // URL.
        if (NXStringUtil.isNotNull(url) && NXStringUtil.isNotNull(postData)) {
            currentWebView.postUrl(url, postData.getBytes(StandardCharsets.UTF_8));
        } else {
            loadURL(url);
        }
        // The content is already in the dialog.
        return null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Without these two settings, the page cannot open new windows that reach createWindow.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        webView.setWebViewClient(getWebViewClient());
        webView.setWebChromeClient(new NXWebChromeClient(getActivity(), this));
    }

    protected NPWebViewClient getWebViewClient() {
        return new NPWebViewClient();
    }

    protected void setHeaderButtonClickListener() {
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back follows a fixed order: open windows close first, newest first, then the page's
        // history is used, then the dialog closes.
        if (!windows.isEmpty()) {
            closeWindow();
        } else if (currentWebView != null && currentWebView.canGoBack()) {
            currentWebView.goBack();
        } else {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is cleared before it is called, so it hears of the close only once even if
        // onDismiss runs again.
        NPCloseListener listener = closeListener;
        closeListener = null;
        if (listener != null) {
            NXToyCloseResult result = new NXToyCloseResult();
            result.screenName = getDialogName();
            // getRequestTag must not return null here.
            result.requestTag = getRequestTag().getValue();
            listener.onClose(result);
        }
    }

    @Override
    public WebView createWindow() {
        // There is no window without an activity or a container, for example before initContent
        // has run.
        if (getActivity() == null || webViewContainer == null) {
            return null;
        }
        WebView window = new WebView(getActivity());
        // New windows get JavaScript only, not the DOM storage or multi-window settings of the
        // main view.
        window.getSettings().setJavaScriptEnabled(true);
        window.setWebViewClient(getWebViewClient());
        window.setWebChromeClient(new NXWebChromeClient(getActivity(), this));
        // Added last, the window is drawn over the main view and any earlier windows.
        webViewContainer.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        windows.addLast(window);
        return window;
    }

    @Override
    public void closeWindow() {
        // Only the newest window closes. With none open, this does nothing.
        WebView window = windows.pollLast();
        if (window != null) {
            webViewContainer.removeView(window);
            // The window is destroyed after it is removed from the container, and it is not used
            // again.
            window.destroy();
        }
    }

    public void evaluateJavascript(String script) {
        if (currentWebView != null && NXStringUtil.isNotNull(script)) {
            // The script runs in the main view, never in an open window, and its result is
            // discarded.
            currentWebView.evaluateJavascript(script, null);
        }
    }

    public void hideProgressbar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the URL with webInfo's headers, if any.
     */
    public void loadURL(String url) {
        if (currentWebView == null || NXStringUtil.isNull(url)) {
            return;
        }
        Map<String, String> headers = webInfo != null ? webInfo.getHeaders() : null;
        // An empty headers map is treated the same as no headers.
        if (headers != null && !headers.isEmpty()) {
            currentWebView.loadUrl(url, headers);
        } else {
            currentWebView.loadUrl(url);
        }
    }

    /**
     * The page the dialog opened with.
     */
    public String getURL() {
        return webInfo != null ? webInfo.getUrl() : null;
    }

    public class NPWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgressbar();
        }
    }
}
