/*
 * Hosts a stack of WebViews inside one FrameLayout and routes their page events, errors and URL
 * navigation. The constructor builds the root WebView; createWindow and closeWindow, the
 * NXWebChromeClient delegate methods, push and pop extra WebViews for pop-up windows, and only the
 * last one is attached and used. load stores the NXPWebURLRequest whose scheme actions, web-link
 * and in-app URL lists later decide in shouldOverrideUrlLoading whether a URL stays in the WebView
 * or goes to an external app. The private WebViewClient forwards page start, finish and error
 * callbacks here, which toggle the progress bar, refresh the cached canGoBack flag, map errors to
 * result codes and notify the listener.
 */
package kr.co.callalin.toy.android.ui.web;

import android.app.Activity;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.mdev.android.web.NXWebChromeClient;
import kr.co.callalin.mdev.android.web.jsinterface.NXPWebJavascriptInterface;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.web.NXPWebURLRequest;
import kr.co.callalin.npaccount.web.result.NXPToyWebResult;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

/**
 * Also serves as the chrome client's delegate, so pop-up window creation and closing are handled
 * here rather than by the chrome client itself.
 */
public class NXPWebView extends FrameLayout implements NXWebChromeClient.NXWebChromeClientDelegate {

    /**
     * Used as a stack: the last element is the current, visible WebView and the first is the root
     * built in the constructor. closeWindow never pops when one is left, so the deque is never
     * empty after construction.
     */
    private final Deque<WebView> webViewQueue;
    /**
     * Null until the first load with a non-empty URL; while null, shouldOverrideUrlLoading lets
     * every URL load in the WebView.
     */
    private NXPWebURLRequest request;
    private NXPWebViewListener webViewListener;
    /**
     * Replayed onto every WebView in initWebView, so pop-up windows get the same interfaces as the
     * root.
     */
    private final List<NXPWebJavascriptInterface> javascriptInterfaces;
    /**
     * Cached answer for canGoBack(), refreshed only in onPageFinished and closeWindow; true when
     * the current view has history or a pop-up sits above the root.
     */
    private boolean canGoBack;
    private ProgressBar progressBar;

    public NXPWebView(@NonNull Context context) {
        this(context, null);
    }

    public NXPWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: the deque and interface list must exist before initWebView runs, because it
     * reads the list and pushes onto the deque.
     */
    public NXPWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Setup ViewGroup
        setBackgroundColor(Color.WHITE);

        // Prepare
        this.webViewQueue = new ArrayDeque<>();
        // Still empty when the root WebView is set up; interfaces added later reach it through
        // addJavascriptInterface.
        this.javascriptInterfaces = new ArrayList<>();

        this.progressBar = new ProgressBar(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        this.progressBar.setLayoutParams(params);
        // Hidden until onPageStarted shows it.
        this.progressBar.setVisibility(GONE);

        // Setup webview
        WebView webView = createWebView(context);
        // initWebView also pushes this view onto the deque, making it the current WebView.
        this.initWebView(webView);
        webView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Add views
        addView(webView);
        // Added after the WebView so it draws on top of it.
        addView(progressBar);
    }

    /**
     * Configures settings, clients and JavaScript interfaces, then pushes the view as the new
     * current one; the caller still has to attach it to the layout.
     */
    private void initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21, so older devices keep the platform
            // default.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new NXPWebViewClient());
        webView.setWebChromeClient(createWebChromeClient());
        // Registers every interface added so far, under the name each interface reports.
        for (NXPWebJavascriptInterface javascriptInterface : javascriptInterfaces) {
            webView.addJavascriptInterface(javascriptInterface, javascriptInterface.getName());
        }
        // After this, getCurrentWebView returns this view.
        webViewQueue.addLast(webView);
    }

    @NonNull
    protected WebView createWebView(@NonNull Context context ) {
        return new WebView(context);
    }

    @NonNull
    protected WebChromeClient createWebChromeClient() {
        // Passes this view as the delegate; getActivity may be null if the context chain holds no
        // Activity.
        return new NXWebChromeClient(getActivity(), this);
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found; returns null when the chain ends
     * in something else, such as an application context.
     */
    protected Activity getActivity() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper)context).getBaseContext();
        }

        if (context instanceof Activity) {
            return (Activity)context;
        }

        return null;
    }

    /**
     * 이벤트를 활용하기 위한 Listener 등록.
     * @param webViewListener {@link NXPWebViewListener}
     */
    public void setWebViewListener(NXPWebViewListener webViewListener) {
        this.webViewListener = webViewListener;
    }

    // Public

    /**
     * 웹 페이지에서 호출할 자바스크립트 추가 (반드시 addJavascriptInterface()를 호출하고 load()를 실행해야 정상 작동됨.)
     * @param javascriptInterface {@link NXPWebJavascriptInterface}
     */
    public void addJavascriptInterface(@NonNull NXPWebJavascriptInterface javascriptInterface) {
        // Stored first so later pop-up windows receive it too, then attached to the current view;
        // the page sees it only after the next load.
        this.javascriptInterfaces.add(javascriptInterface);
        WebView webView = getCurrentWebView();
        if (webView == null) {
            return;
        }

        webView.addJavascriptInterface(javascriptInterface, javascriptInterface.getName());
    }

    /**
     * URL을 로딩
     * @param url 로딩할 URL
     */
    public void load(@NonNull String url) {
        // A null or empty URL is ignored without logging.
        if (NXStringUtil.isNull(url)) {
            return;
        }
        NXPWebURLRequest request = new NXPWebURLRequest(url);
        load(request);
    }

    /**
     * URL을 로딩 (NXPWebURLRequest를 지정한 경우)
     * @param request URL, Request Header, Scheme Action, URLs, etc.
     */
    public void load(@NonNull NXPWebURLRequest request) {
        WebView webView = getCurrentWebView();
        if (webView == null) {
            ToyLog.d("No WebView to load");
            return;
        }

        String url = request.getUrl();
        if (NXStringUtil.isNull(url)) {
            // The stored request is left unchanged when the URL is empty, so earlier routing rules
            // remain in effect.
            return;
        }

        // Replaced before loading so that redirects of this load are checked against the new
        // request's rules.
        this.request = request;
        Map<String, String> map = request.getRequestHeader();
        // Headers are passed only when the map has entries; otherwise the plain loadUrl overload
        // is used.
        if (map != null && ! map.isEmpty()) {
            webView.loadUrl(url, map);
        } else {
            webView.loadUrl(url);
        }
    }

    public void evaluateJavascript(@NonNull String js) {
        WebView webView = getCurrentWebView();
        if (webView == null) {
            ToyLog.d("No WebView to load");
            return;
        }
        if (NXStringUtil.isNull(js)) {
            return;
        }

        // evaluateJavascript exists from API 19; below that the string goes to loadUrl, which runs
        // it only when it is a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, null);
        } else {
            webView.loadUrl(js);
        }
    }

    /**
     * 다시 로딩
     */
    public void reload() {
        WebView webView = getCurrentWebView();
        if (webView == null) {
            ToyLog.d("No WebView to load");
            return;
        }

        webView.reload();
    }

    // Back

    /**
     * 이전 페이지 이동이 가능한지 확인하여 반환.  Boolean 값을 onPageFinished()에서 업데이트 함 (비동기)
     * @return 이전 페이지 이동 가능 상태
     */
    public boolean canGoBack() {
        // Returns the cached flag, not a live query; it may lag until the current page finishes.
        return canGoBack;
    }

    /**
     * 이전 페이지로 이동하거나, 이동할 수 없으면 현재 창(새 창으로 열린 웹 뷰)을 닫음
     */
    public void goBack() {
        WebView webView = getCurrentWebView();
        if (webView == null) {
            ToyLog.d("No WebView to goBack");
            return;
        }

        // History is used first; with none, closeWindow pops a pop-up window, and does nothing on
        // the root view.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            this.closeWindow();
        }
    }

    // WebView

    private void checkCanGoBack() {
        // Example: root view with no history plus one pop-up gives a deque size of 2, so the flag
        // is true and goBack will close the pop-up.
        WebView webView = getCurrentWebView();
        if (webView == null) {
            this.canGoBack = false;
            return;
        }

        boolean canGoBack = webView.canGoBack();
        if (canGoBack) {
            this.canGoBack = canGoBack;
            return;
        }

        this.canGoBack = webViewQueue.size() > 1;
    }

    /**
     * peekLast returns null on an empty deque, which callers check for.
     */
    private WebView getCurrentWebView() {
        return webViewQueue.peekLast();
    }

    private void showProgressBar() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(VISIBLE);
        }
    }

    private void hideProgressBar() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(GONE);
        }
    }

    @Override
    public WebView createWindow() {
        WebView webView = createWebView(getContext());
        this.initWebView(webView);
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        removeAllViews();
        addView(webView);
        if (progressBar != null) {
            // Re-added after the new WebView so it stays on top.
            addView(progressBar);
        }

        return webView;
    }

    @Override
    public void closeWindow() {
        // The root view is never closed.
        if (webViewQueue.size() <= 1) {
            return;
        }

        try {
            // Loading is stopped before the view leaves the deque and the layout.
            WebView webView = webViewQueue.removeLast();
            webView.stopLoading();
            removeView(webView);

            webView = webViewQueue.peekLast();
            if (webView != null) {
                // Re-attaches the previous view, which createWindow had detached;
                // bringChildToFront keeps the progress bar above it.
                addView(webView);
                bringChildToFront(progressBar);
            }
        } catch (Exception e) {
            // Failures are only logged; checkCanGoBack still runs afterwards.
            ToyLog.d("Exception occurred while closeWindow : " + e.toString());
            e.printStackTrace();
        }
        checkCanGoBack();
    }

    // Private

    private void onPageStarted(WebView webView, String url, Bitmap favIcon) {
        ToyLog.dd("onPageStarted: " + url);

        // Shown on every page start in any window and hidden again in onPageFinished.
        this.showProgressBar();
        if (this.webViewListener != null) {
            this.webViewListener.onStartedLoading(url);
        }
    }

    private void onPageFinished(WebView webView, String url) {
        ToyLog.dd("onPageFinished(). url : " + url + " progress: " + webView.getProgress());
        // Refreshed here because the view's history is settled once a page finishes.
        this.checkCanGoBack();
        this.hideProgressBar();

        if (this.webViewListener != null) {
            this.webViewListener.onFinishedLoading(url);
        }
    }

    private void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        ToyLog.d("onReceivedError", "errorCode " + errorCode + " description " + description + " url " + failingUrl);

        // The application context serves the locale manager and the toast; the dialog below uses
        // the view's own context.
        final Context context = getContext().getApplicationContext();
        NXToyLocaleManager manager = NXToyLocaleManager.getInstance(context);
        NXPToyWebResult webResult = new NXPToyWebResult();
        webResult.result.url = failingUrl;
        // Keeps the raw platform code and text, e.g. code -2 with description
        // "net::ERR_NAME_NOT_RESOLVED" gives "Error Code : -2, net::ERR_NAME_NOT_RESOLVED".
        webResult.errorDetail = String.format(Locale.US, "Error Code : %d, %s", errorCode, description);

        // Maps WebViewClient error constants to NXToyErrorCode values and messages; default sits
        // before the last case, but Java matches case labels regardless of position and default
        // ends with break.
        switch (errorCode) {
            case WebViewClient.ERROR_AUTHENTICATION:
                webResult.errorCode = NXToyErrorCode.WEBVIEW_FAILED_AUTHENTICATION.getCode();
                webResult.errorText = "User authentication failed on server";
                break;
            case WebViewClient.ERROR_BAD_URL:
                webResult.errorCode = NXToyErrorCode.WEBVIEW_BAD_URL.getCode();
                webResult.errorText = "Malformed URL";
                break;
            case WebViewClient.ERROR_CONNECT:
            // Unknown errors are grouped with connection errors as a network problem with the
            // localized network message.
            case WebViewClient.ERROR_UNKNOWN:
                webResult.errorCode = NXToyErrorCode.INVALID_NETWORK.getCode();
                webResult.errorText = manager.getString(R.string.npres_check_network);
                break;
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                webResult.errorCode = NXToyErrorCode.WEBVIEW_FAILED_PROXY_AUTHENTICATION.getCode();
                webResult.errorText = "User authentication failed on proxy";
                break;
            case WebViewClient.ERROR_REDIRECT_LOOP:
                webResult.errorCode = NXToyErrorCode.WEBVIEW_REDIRECT_LOOP.getCode();
                webResult.errorText = "Too many redirects";
                break;
            case WebViewClient.ERROR_TIMEOUT:
                webResult.errorCode = NXToyErrorCode.NETWORK_TIMEOUT.getCode();
                webResult.errorText = "Connection timed out";
                break;
            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                webResult.errorCode = NXToyErrorCode.WEBVIEW_UNSUPPORTED_AUTH_SCHEME.getCode();
                webResult.errorText = "Unsupported authentication scheme (not basic or digest)";
                break;
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                webResult.errorCode = NXToyErrorCode.WEBVIEW_UNSUPPORTED_SCHEME.getCode();
                webResult.errorText = "Unsupported URI scheme";
                break;
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                webResult.errorCode = NXToyErrorCode.WEBVIEW_FAILED_SSL_HANDSHAKE.getCode();
                webResult.errorText = "Failed to perform SSL handshake";
                break;
            case WebViewClient.ERROR_FILE:
                webResult.errorCode = NXToyErrorCode.WEBVIEW_FILE_ERROR.getCode();
                webResult.errorText = "Generic file error";
                break;
            case WebViewClient.ERROR_FILE_NOT_FOUND:
                webResult.errorCode = NXToyErrorCode.WEBVIEW_FILE_NOT_FOUND.getCode();
                webResult.errorText = "File not found";
                break;
            case WebViewClient.ERROR_HOST_LOOKUP:
                // A host lookup failure counts as network unavailable only when the description
                // mentions ERR_INTERNET_DISCONNECTED; otherwise it is an invalid network.
                if (description != null && description.contains("ERR_INTERNET_DISCONNECTED")) {
                    webResult.errorCode = NXToyErrorCode.NETWORK_UNAVAILABLE.getCode();
                } else {
                    webResult.errorCode = NXToyErrorCode.INVALID_NETWORK.getCode();
                }
                webResult.errorText = manager.getString(R.string.npres_check_network);
                break;
            case WebViewClient.ERROR_IO:
                webResult.errorCode = NXToyErrorCode.WEBVIEW_IO_ERROR.getCode();
                webResult.errorText = "Failed to read or write to the server";
                break;
            case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                webResult.errorCode = NXToyErrorCode.WEBVIEW_TOO_MANY_REQUESTS.getCode();
                webResult.errorText = "Too many requests during this load";
                break;
            default:
                webResult.errorCode = NXToyErrorCode.WEBVIEW_UNKNOWN_ERROR.getCode();
                webResult.errorText = "Unknown Error";
                break;
            case WebViewClient.ERROR_UNSAFE_RESOURCE:
                webResult.errorCode = NXToyErrorCode.WEBVIEW_UNSAFE_RESOURCE.getCode();
                webResult.errorText = "Resource load was cancelled by Safe Browsing";
                break;
        }

        // Network-type errors (invalid network, unavailable, timeout) get a short toast; every
        // other code gets a modal dialog with a confirm button.
        if (webResult.errorCode == NXToyErrorCode.INVALID_NETWORK.getCode()
                || webResult.errorCode == NXToyErrorCode.NETWORK_UNAVAILABLE.getCode()
                || webResult.errorCode == NXToyErrorCode.NETWORK_TIMEOUT.getCode()
                ) {
            NXToastUtil.show(context, webResult.errorText, Toast.LENGTH_SHORT);
        } else {
            // For unmapped errors the raw platform description is shown instead of the generic
            // "Unknown Error" text.
            String message = (webResult.errorCode == NXToyErrorCode.WEBVIEW_UNKNOWN_ERROR.getCode()) ? description : webResult.errorText;
            new NXPAlertDialog.Builder(getContext())
                    .setMessage(message)
                    .setPositiveButton(
                            manager.getString(R.string.confirm),
                            null
                    )
                    .create().show();
        }

        // The listener is told after the toast or dialog is shown, for every error code.
        if (this.webViewListener != null) {
            this.webViewListener.onReceivedError(webResult);
        }
    }

    /**
     * Callback through which handleUrl opens a URL outside the WebView, so the opener can be
     * supplied by the caller.
     */
    public interface BrowserAction {
        void openBrowser();
    }

    public boolean handleUrl(String urlString, BrowserAction browserAction) {
        if (urlString.startsWith("about:blank")) return false;

        if (handleURLScheme(urlString)) {
            return true;
        }

        boolean isInAppWebLink = request.getInAppWebLinkURLs() != null &&
                !request.getInAppWebLinkURLs().isEmpty();

        if (isInAppWebLink) {
            return handleInAppWebLink(urlString, browserAction);
        }

        if (handleWebLink(urlString)) {
            return true;
        }

        // Covers both http and https; any other scheme not claimed above is handed to the browser
        // action.
        if (urlString.startsWith("http")) {
            return false;
        } else {
            browserAction.openBrowser();
        }

        return true;
    }

    private boolean shouldOverrideUrlLoading(WebView webView, String urlString) {
        // Before any load there are no routing rules, so the WebView handles the URL itself.
        if (request == null) {
            return false;
        }

        if (NXStringUtil.isNull(urlString)) {
            return false;
        }

        // The browser action starts an ACTION_VIEW intent for the URL; a failure, such as no app
        // to handle it, is only logged and the URL still counts as consumed.
        return handleUrl(urlString, new BrowserAction() {
            @Override
            public void openBrowser() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    ToyLog.d("Exception occurred while openBrowser :" + e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    private boolean handleURLScheme(String url) {
        if (request == null) {
            return false;
        }

        if (NXStringUtil.isNull(url)) {
            return false;
        }

        Map<String, NXPSchemeAction> schemeActionHashMap = request.getSchemeActions();
        if (schemeActionHashMap != null && !schemeActionHashMap.isEmpty()) {
            String targetURL = url.toLowerCase();
            Set<String> keys = schemeActionHashMap.keySet();

            for (String scheme : keys) {
                if (!targetURL.startsWith(scheme.toLowerCase())) {
                    continue;
                }

                NXPSchemeAction schemeAction = schemeActionHashMap.get(scheme);
                // A matching key with no action or listener returns false at once, so other keys
                // are not tried and the WebView loads the URL.
                if (schemeAction == null) {
                    return false;
                }

                NXPWebSchemeActionListener url_action = schemeAction.getSchemeActionListener();
                if (url_action == null) {
                    return false;
                }

                ToyLog.d("actionPerformed for scheme '" + scheme + "', url '" + url + "', action '" + url_action + "'");
                // The listener receives both the matched key and the original, non-lowercased URL.
                url_action.actionPerformed(scheme, url);

                return true;
            }
        }
        return false;
    }

    private boolean handleWebLink(String url) {
        if (request == null) {
            return false;
        }

        if (NXStringUtil.isNull(url)) {
            return false;
        }

        List<String> webLinkURLs = request.getWebLinkURLs();
        if (webLinkURLs != null && !webLinkURLs.isEmpty()) {
            String targetURL = url.toLowerCase();
            for (String webLink : webLinkURLs) {
                // Matching URLs open in an external app via ACTION_VIEW; true is returned even if
                // startActivity throws.
                if (!targetURL.startsWith(webLink.toLowerCase())) {
                    continue;
                }

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    ToyLog.d("Exception occurred while startActivity :" + e.toString());
                    e.printStackTrace();
                }

                return true;
            }
        }

        return false;
    }

    private boolean handleInAppWebLink(String url,
                                       BrowserAction browserAction) {
        // Any case-insensitive prefix match keeps the URL in the WebView; everything else is sent
        // to the browser action.
        String targetURL = url.toLowerCase();
        for(String inAppWebLink : request.getInAppWebLinkURLs()) {
            if (targetURL.startsWith(inAppWebLink.toLowerCase())) {
                // inAppWebLink
                return false;
            }
        }

        browserAction.openBrowser();
        return true;
    }

    /**
     * Thin adapter forwarding WebViewClient callbacks to the enclosing view's private handlers.
     */
    private class NXPWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favIcon) {
            NXPWebView.this.onPageStarted(webView, url, favIcon);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            NXPWebView.this.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            NXPWebView.this.onReceivedError(webView, errorCode, description, failingUrl);
        }

        /**
         * The WebResourceRequest overload exists from API 21; both overloads reduce to the same
         * string-based check.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return NXPWebView.this.shouldOverrideUrlLoading(webView, uri.toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String urlString) {
            return NXPWebView.this.shouldOverrideUrlLoading(webView, urlString);
        }
    }
}
