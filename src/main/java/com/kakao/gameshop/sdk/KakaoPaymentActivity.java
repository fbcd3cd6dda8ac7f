/*
 * Runs a full-screen WebView checkout. onCreate builds a form body from the launching intent's
 * extras and POSTs it to the payment server's payment_intro page, or finishes at once when app_key
 * is absent. The WebViewClient then routes each navigation: ordinary http(s) pages load in place,
 * .apk links are downloaded by DownloadFileTask and offered for install, and custom schemes or
 * intent: URIs are handed to other apps through callApp or explicit intents. Results come back by
 * three paths: onActivityResult resumes a wallet payment, onNewIntent resumes a bank-transfer deep
 * link, and the close button or a key press reads currentUrl to pick CREDIT_PURCHASE_SUCCESS with
 * order fields or CREDIT_PURCHASE_FAIL.
 */
package com.kakao.gameshop.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kakao.game.sdk.R;
import com.kakao.util.helper.log.Logger;
import com.teltarix.core.CoreManager;
import com.teltarix.util.DisplayUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Implements OnClickListener so the close button can report the outcome to the caller through
 * setResult before finishing.
 */
public class KakaoPaymentActivity extends Activity implements View.OnClickListener {
    /**
     * The wallet activity receives this prefix plus txn_id. onActivityResult strips the same
     * prefix from the returned data string to leave a bare query string, so both uses must stay
     * identical.
     */
    private static final String KAKAOPAY_INTENT_DATA_BASE_URL = "kakaotalk://kakaopay/submit?";
    private static final String KAKAOTALK_PACKAGENAME = "com.kakao.talk";

    /**
     * onActivityResult uses this code to tell the wallet's reply apart from other activity
     * results.
     */
    private static final int KAKAOPAY_REQUEST_CODE = 1000;

    LinearLayout title_layout;
    Button closeButton;

    WebView   paymentsWebView;
    ProgressBar progressBar;

    /**
     * Both fields are set only while an onJsAlert dialog is open, so onPause can confirm the
     * pending alert. jsdResult is assigned before jsDialog and both are cleared together, so a
     * non-null jsDialog implies a non-null jsdResult.
     */
    AlertDialog jsDialog;
    JsResult jsdResult;

    /**
     * These custom result codes go to the caller instead of RESULT_OK or RESULT_CANCELED. SUCCESS
     * comes with order extras; FAIL comes with no data.
     */
    private static final int CREDIT_PURCHASE_SUCCESS = 86;
    private static final int CREDIT_PURCHASE_FAIL = 87;

    String appKey;
    String initialRequestUrl;
    /**
     * Holds the last URL seen by shouldOverrideUrlLoading, or the cancel URL set by onNewIntent.
     * onCreate sets it to the empty string so the startsWith checks in onClick and onKeyDown do
     * not meet null.
     */
    String currentUrl;

    /**
     * On API 28 and above this is copied from the host activity's window, so the payment screen
     * handles the display cutout the same way the host does.
     */
    int displayCutoutMode;

    /**
     * Makes this window match the host's full-screen look. Below API 16 only FLAG_FULLSCREEN is
     * set. Otherwise the host activity's system UI flags are ORed with both fullscreen flags and
     * its window flags are copied over. It must run before setContentView in onCreate.
     */
    private void setVisibility() {
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // CoreManager must already hold the host activity, because its window is read directly
            // with no null check.
            Activity activity = CoreManager.getInstance().getActivity();
            getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            getWindow().addFlags(activity.getWindow().getAttributes().flags);

            if (Build.VERSION.SDK_INT >= 28) {
                displayCutoutMode = activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
                getWindow().getAttributes().layoutInDisplayCutoutMode = displayCutoutMode;
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        // checkCutout gives extra top padding. Only in portrait is the top bar grown by that
        // amount over action_bar_height: a 56 px bar plus 24 px padding gives 80 px. The cast
        // means payment_top_bar must sit inside a LinearLayout.
        int cutoutPadding = DisplayUtil.checkCutout(this);
        if (cutoutPadding > 0) {
            if(DisplayUtil.isScreenPortrait(this)) {
                RelativeLayout topBar = findViewById(R.id.payment_top_bar);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topBar.getLayoutParams();
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.action_bar_height) + cutoutPadding;
                topBar.setLayoutParams(layoutParams);
            }
        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVisibility();

        Intent intent = getIntent();

        // The layout and view ids are looked up by name at runtime, so these resource names must
        // exist in the host package. getIdentifier returns 0 for an unknown name, and then no view
        // is found.
        setContentView(getResources().getIdentifier("kakao_payment_activity", "layout", getPackageName()));
        title_layout = (LinearLayout) findViewById(getResources().getIdentifier("title_layout", "id", getPackageName()));
        closeButton = (Button) findViewById(getResources().getIdentifier("right_close_button", "id", getPackageName()));
        paymentsWebView = (WebView) findViewById(getResources().getIdentifier("payment_webview", "id", getPackageName()));
        progressBar    = (ProgressBar) findViewById(getResources().getIdentifier("payment_progress", "id", getPackageName()));
        closeButton.setOnClickListener(KakaoPaymentActivity.this);

        currentUrl = "";

        paymentsWebView.setWebViewClient(new WebViewClient() {
            // Returning true means this method handled the URL; false lets the WebView load it
            // itself. Branch order matters: the wallet scheme is tested first, then http(s) .apk
            // links, then the listed http(s) store and download hosts, then any other http(s) URL.
            // Only non-http schemes reach the app-launch checks.
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                Logger.i("payment url : "+url);
                boolean result = false;

                // This is recorded before any branch runs, so even URLs handed to other apps
                // become currentUrl for onClick and onKeyDown.
                currentUrl = url;

                if(url.startsWith("teltarix://payment/kakaopay?txn_id=")) {
                    // txn_id 를 추출하고 카카오톡의 intent 를 동작시킨다
                    Uri uri = Uri.parse(url);
                    String txnId = uri.getQueryParameter("txn_id");

                    ComponentName cn = new ComponentName(KAKAOTALK_PACKAGENAME, "com.kakao.talk.activity.kakaopay.KakaoPayActivity");
                    Intent kakaoPayIntent = new Intent();
                    kakaoPayIntent.setComponent(cn);
                    kakaoPayIntent.setData(Uri.parse(KAKAOPAY_INTENT_DATA_BASE_URL + "txn_id="+txnId));
                    startActivityForResult(kakaoPayIntent, KAKAOPAY_REQUEST_CODE);

                    result = true;
                } else if(((url.startsWith("http://")) || (url.startsWith("https://"))) && (url.endsWith(".apk"))){
                    downloadFile(url.replaceFirst("^http://", "https://"));
                    result = super.shouldOverrideUrlLoading(view, url);
                } else if(((url.startsWith("http://")) || (url.startsWith("https://"))) && (url.contains("market.android.com") || url.contains("m.ahnlab.com/kr/site/download"))){
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try{
                        startActivity(intent);
                        result = true;
                    } catch(ActivityNotFoundException ex) {
                        result = false;
                    }
                } else if ((url.startsWith("http://")) || (url.startsWith("https://"))){
                    view.loadUrl(url);
                    result = true;
                } else {
                    // The endsWith(".apk") test here matches only non-http schemes, because
                    // http(s) .apk links took an earlier branch. Every match goes through callApp,
                    // which parses intent: URIs and may fall back to a store search.
                    if(url != null && (url.contains("vguard") || url.contains("droidxantivirus")
                            || url.contains("smhyundaiansimclick://")
                            || url.contains("smshinhanansimclick://")
                            || url.contains("smshinhancardusim://")
                            || url.contains("smartwall://")
                            || url.contains("appfree://")
                            || url.contains("v3mobile")
                            || url.endsWith(".apk")
                            || url.contains("market://")
                            || url.contains("ansimclick")
                            || url.contains("market://details?id=com.shcard.smartpay")
                            || url.contains("shinhan-sr-ansimclick://"))) // 앱카드, 백신 등 외부 앱 호출
                    {
                        result = callApp(url);
                    } else if (url.startsWith("smartxpay-transfer://")) {
                        // 계좌이체 앱이 설치되어 있으면 실행한다
                        if (isPackageInstalled(getApplicationContext(), "kr.co.uplus.ecredit")) {
                            // For each scheme below, an installed target package gets an
                            // ACTION_VIEW intent with CATEGORY_BROWSABLE. The browser
                            // application_id extra is set to this package so the target app can
                            // tell where the request came from.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.putExtra("com.android.browser.application_id", getPackageName());
                            try{
                                startActivity(intent);
                                result = true;
                            } catch(ActivityNotFoundException ex) {
                                result = false;
                            }
                        } else {
                            // 설치되어 있지 않으면 구글플레이 이동 여부를 묻는다
                            showAlert("확인버튼을 누르시면 구글플레이로 이동합니다.", "확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // This listener runs later, when the user picks confirm.
                                    // overridePendingTransition(0, 0) removes the switch animation
                                    // to the store page.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.uplus.ecredit"));
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    intent.putExtra("com.android.browser.application_id", getPackageName());
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                }
                            }, "취소", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            // true is returned at once, before the user answers the dialog, so the
                            // WebView stays on its current page while the prompt is open.
                            result = true;
                        }
                    } else if (url.startsWith("ispmobile://")) {
                        // ISP 앱이 설치되어 있으면 실행한다
                        if (isPackageInstalled(getApplicationContext(), "kvp.jjy.MispAndroid320")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.putExtra("com.android.browser.application_id", getPackageName());
                            try{
                                startActivity(intent);
                                result = true;
                            } catch(ActivityNotFoundException ex) {
                                result = false;
                            }
                        } else {
                            // ISP 가 없을 경우 설치 페이지로 이동한다
                            showAlert("확인버튼을 누르시면 구글플레이로 이동합니다.", "확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Unlike the branch above, confirm here loads an install page
                                    // inside this WebView rather than opening the store.
                                    view.loadUrl("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
                                }
                            }, "취소", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            result = true;
                        }
                    } else if (url.startsWith("paypin://")) {
                        // 페이핀 앱이 없으면 마켓으로 이동한다
                        if (isPackageInstalled(getApplicationContext(), "com.skp.android.paypin")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.putExtra("com.android.browser.application_id", getPackageName());
                            try{
                                startActivity(intent);
                                result = true;
                            } catch(ActivityNotFoundException ex) {
                                result = false;
                            }
                        } else {
                            // Unlike the two branches above, this branch and the next open the
                            // store at once, with no prompt.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin&feature=search_result#?t=W251bGwsMSwxLDEsImNvbS5za3AuYW5kcm9pZC5wYXlwaW4iXQ.."));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.putExtra("com.android.browser.application_id", getPackageName());
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            result = true;
                        }
                    } else if (url.startsWith("lguthepay://")) {
                        // 페이나우 앱이 없으면 마켓으로 이동한다
                        if (isPackageInstalled(getApplicationContext(), "com.lguplus.paynow")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.putExtra("com.android.browser.application_id", getPackageName());
                            try{
                                startActivity(intent);
                                result = true;
                            } catch(ActivityNotFoundException ex) {
                                result = false;
                            }
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lguplus.paynow"));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.putExtra("com.android.browser.application_id", getPackageName());
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            result = true;
                        }
                    } else {
                        // Any other scheme, including intent: URIs, goes to callApp. Its return
                        // value decides whether the WebView still tries to load the URL itself.
                        result = callApp(url);
                    }
                }

                return result;

            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                int KeyCode = event.getKeyCode();
                if (KeyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (paymentsWebView.canGoBack()) {
                        paymentsWebView.goBack();
                        return true;
                    }
                } else if (KeyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (paymentsWebView.canGoForward()) {
                        paymentsWebView.goForward();
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress bar and the WebView swap z-order. The bar is raised while a page
                // loads, and the WebView is raised again in onPageFinished.
                progressBar.bringToFront();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                paymentsWebView.bringToFront();
                progressBar.setVisibility(View.GONE);

                // When the loaded page equals initialRequestUrl, ignoring case, the history is
                // cleared so Back cannot go past that page. A null on either side skips the check.
                if ((url != null) && (initialRequestUrl !=null))
                    if ((url.compareToIgnoreCase(initialRequestUrl)) == 0) {
                        paymentsWebView.clearHistory();
                    }
            }
        });

        WebSettings webSettings = paymentsWebView.getSettings();
        // onJsAlert and onJsConfirm below fire only while JavaScript is on.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 the WebView blocks mixed content and third-party cookies by default.
            // Both are opened up here for the payment pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(paymentsWebView, true);
        }

        paymentsWebView.setWebChromeClient(new WebChromeClient() {
            // A page calling window.close() finishes the activity without calling setResult, so
            // the caller gets whatever result was set last, or RESULT_CANCELED if none was set.
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);

                finish();
            }

            // Returning true tells the WebView this method handles the alert, and the page's
            // script waits until result.confirm() is called. The dialog cannot be cancelled, so
            // only OK or onPause releases it.
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result)
            {
                jsdResult = result;

                jsDialog = new AlertDialog.Builder(KakaoPaymentActivity.this)
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.confirm();
                                        jsdResult = null;
                                        jsDialog = null;
                                    }
                                })
                        .setCancelable(false)
                        .create();

                jsDialog.show();

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
            {
                new AlertDialog.Builder(KakaoPaymentActivity.this)
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.cancel();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                                {
                                    public void onCancel(DialogInterface dialog)
                                    {
                                        result.cancel();
                                    }
                                })
                        .create()
                        .show();

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                KakaoPaymentActivity.this.progressBar.setProgress(newProgress);
            }
        });

        // Without app_key no request is built and the activity finishes at once.
        appKey = intent.getStringExtra("app_key");

        if(appKey != null) {
            String developerPayload = "";
            String itemCode  = "";
            try {
                // Only developer_payload and item_code are URL-encoded. The other extras are
                // inserted as given, so they must already be form-safe.
                developerPayload = URLEncoder.encode(intent.getStringExtra("developer_payload"), "UTF-8");
                itemCode = URLEncoder.encode(intent.getStringExtra("item_code"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String accessToken = intent.getStringExtra("access_token");
            String phase = intent.getStringExtra("phase");
            String serviceCode = intent.getStringExtra("service_code");
            String extraParams = intent.getStringExtra("extra_params");
            String adid = intent.getStringExtra("adid");
            String playerId = intent.getStringExtra("player_id");

            // The body is key=value pairs joined by &, for example
            // app_key=K&access_token=T&item_code=I&...&access_token_type=2. agent_code,
            // sdk_version, gs_version and access_token_type are fixed. A null extra appears as the
            // text null, because string concatenation renders it that way.
            String postData =
                "app_key"       + "=" + appKey        + "&" +
                "access_token"  + "=" + accessToken   + "&" +
                "item_code"     + "=" + itemCode      + "&" +
                "developer_payload" + "=" + developerPayload   + "&" +
                "phase"         + "=" + phase         + "&" +
                "service_code"         + "=" + serviceCode         + "&" +
                    "agent_code"    + "=" +"APP"	+ "&" +
                    "sdk_version"   + "=" + "2.0.0" + "&" +
                    	"gs_version"    + "=" + "2.0.0" + "&" +
                            "access_token_type"    + "=" + "2";

            // Optional fields are appended only when they are non-empty. extra_params is appended
            // raw, so it must already be a key=value&... string.
            if(!TextUtils.isEmpty(playerId)) {
                postData += "&player_id=" + playerId;
            }

            if(!TextUtils.isEmpty(adid)) {
                postData += "&adid=" + adid;
            }

            if(!TextUtils.isEmpty(extraParams)) {
                postData += "&" + extraParams;
            }

            // postUrl sends the body as a POST. getBytes() uses the platform default charset.
            paymentsWebView.postUrl("https://"+GameShopServerProtocol.PAYMENT_SERVER+"/v3/payment_intro", postData.getBytes());
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        // An alert still showing at pause is confirmed and dismissed, so the script resumes and
        // the dialog does not outlive the window. A jsDialog that is no longer showing keeps its
        // references.
        super.onPause();

        if(null == jsDialog) {
            return;
        }

        if(jsDialog.isShowing())
        {
            jsdResult.confirm();
            jsDialog.dismiss();
            jsdResult = null;
            jsDialog = null;
        }
    }

    /**
     * Turns a URL into an external app launch and reports whether it was handled. intent: URIs are
     * parsed into full Intents. If no activity resolves, a store search for the intent's package
     * opens when a package is named, and true is returned. Other schemes launch as a plain
     * ACTION_VIEW of the URL. Parse failures and missing handlers return false, so the WebView may
     * try the URL itself.
     */
    public boolean callApp(String url) {
        boolean result = false;
        Intent intent = null;

        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // Clearing any selector the URI carried means the intent resolves by its own action,
            // data and package alone.
            intent.setSelector(null);
            Logger.d("intent getScheme     +++===>",intent.getScheme());
            Logger.d("intent getDataString +++===>",intent.getDataString());
        } catch (URISyntaxException ex) {
            Logger.e("Browser", "Bad URI " + url + ":" + ex.getMessage());
            return false;
        }

        try {
            if(url.startsWith("intent"))
            {
                if (getPackageManager().resolveActivity(intent, 0) == null) {
                    String packagename = intent.getPackage();
                    if (packagename != null) {

                        Uri uri = Uri.parse("market://search?q=pname:" + packagename);
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                    }
                    return true;
                }
                // Before launch the explicit component is removed and CATEGORY_BROWSABLE is
                // required. Only browsable activities matching the intent's remaining fields can
                // receive it.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
            }
            else
            {
                Uri uri = Uri.parse(url);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
                return true;
            }
        } catch (ActivityNotFoundException e) {
            Logger.e("error ===>",e.getMessage());
            e.printStackTrace();
            return false;
        }

        try {
            // A request code of -1 means nothing is delivered to onActivityResult for this launch.
            startActivityIfNeeded(intent, -1);
            return true;
        } catch (ActivityNotFoundException e) {
            return result;
        }
    }

    /**
     * AsyncTask runs DownloadFileTask's network work off the UI thread and posts its result back
     * to the UI thread.
     */
    private void downloadFile(String downURL) {
        DownloadFileTask task = new DownloadFileTask();
        task.execute(downURL);
    }

    @Override
    public void onClick(View view) {
        // The id is resolved by name, as in onCreate. Closing on the completion page returns
        // CREDIT_PURCHASE_SUCCESS with order_id and order_token; closing on any other page returns
        // CREDIT_PURCHASE_FAIL.
        if(view.getId() == getResources().getIdentifier("right_close_button", "id", getPackageName())){
            if(currentUrl.startsWith("https://"+GameShopServerProtocol.GAME_SHOP_API_AUTHORITY+"/v1/payments/complete_payment_request")) {
                Intent intent = new Intent();
                // The URL is split only on &, and values are not URL-decoded. For example,
                // ...complete_payment_request?x=1&order_id=7&order_token=ab gives order_id 7 and
                // order_token ab. A key placed first after ? stays joined to the path and is not
                // matched.
                String[] temp = currentUrl.split("&");
                String order_id = "";
                String order_token = "";

                for(String t : temp) {
                    if(t.startsWith("order_id=")) {
                        order_id = t.replace("order_id=", "");
                    } else if(t.startsWith("order_token=")) {
                        order_token = t.replace("order_token=", "");
                    }
                }

                intent.putExtra("order_id", order_id);
                intent.putExtra("order_token", order_token);
                setResult(CREDIT_PURCHASE_SUCCESS, intent);
                finish();
            } else {
                setResult(CREDIT_PURCHASE_FAIL);
                finish();
            }
        }
    }

    /**
     * Downloads one URL to v3mobile.apk in the external cache directory of CoreManager's context.
     * doInBackground returns that file name, or an empty string on an I/O error, and onPostExecute
     * then opens the package installer on the UI thread.
     */
    private class DownloadFileTask extends AsyncTask<String,Void,String>
    {
        protected String doInBackground(String... params) {
            URL url = null;

            try {
                url = new URL(params[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            HttpURLConnection connection;
            InputStream is = null;
            FileOutputStream fos = null;

            try {

                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);

                connection.connect();

                is = connection.getInputStream();

                // The fixed name means each download overwrites the last one. onPostExecute
                // rebuilds this same path from the returned name, so both places must use the same
                // directory.
                String path = CoreManager.getInstance().getContext().getExternalCacheDir() + "/v3mobile.apk";

                //create new file on the device where the file would be downloaded
                File outPutFile = new File(path);
                // a file left by an earlier download is replaced
                outPutFile.delete();
                boolean created = outPutFile.createNewFile();

                if(created){
                    int read;
                    fos = new FileOutputStream(path);
                    // Bytes are copied one at a time until read() returns -1, which marks the end
                    // of the stream.
                    while ((read = is.read()) != -1)
                        fos.write(read);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            } finally {
                // The output stream is closed on both success and failure; any error from close is
                // ignored.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e){}
                }
            }

            return "v3mobile.apk";
        }

        protected void onPostExecute(String msg) {
            // The empty string is doInBackground's failure marker; any other value is the file
            // name to install.
            if(!"".equals(msg)){
                Toast.makeText(KakaoPaymentActivity.this.getApplicationContext(), "download complete",
                        Toast.LENGTH_SHORT).show();

                String path = CoreManager.getInstance().getContext().getExternalCacheDir() + "/" + msg;
                File file = new File(path);
                Intent i = new Intent(Intent.ACTION_VIEW);
                // a file: URI is refused on Android 7 and later; the SDK's file provider shares it
                i.setDataAndType(FileProvider.getUriForFile(KakaoPaymentActivity.this, getPackageName() + ".screenshots", file), "application/vnd.android.package-archive");
                // The read grant lets the installer open the content URI. The authority must match
                // a declared provider whose paths cover the external cache directory.
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(i);
            }
        }
    }

    /**
     * A package counts as installed when getPackageInfo returns for the given name.
     * NameNotFoundException is the not-installed signal and yields false.
     */
    public static boolean isPackageInstalled(Context context, String uri) {
        try {
            context.getPackageManager().getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The title argument is shown as the dialog message, with no title bar. Standard AlertDialog
     * buttons close the dialog after their listener runs.
     */
    public void showAlert(String title, String confirmText, DialogInterface.OnClickListener confirmAction,
                          String cancelText, DialogInterface.OnClickListener cancelAction) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(KakaoPaymentActivity.this);
        alertDialog.setMessage(title);
        alertDialog.setPositiveButton(confirmText, confirmAction);
        alertDialog.setNegativeButton(cancelText, cancelAction);
        alertDialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.d("===============", "onNewIntent!! : " + intent.getData());
        if (intent != null) {
            Uri uri = intent.getData();
            Logger.d("intent.getData() : " + uri);

            if (String.valueOf(uri).startsWith("kakaogameshop20150801")) {
                if(uri.getHost().equals("success_order") && uri.getPath().equals("/"+appKey)) {
                    String bw_order_no = uri.getQueryParameter("bw_order_no");

                    String url = "https://"+GameShopServerProtocol.GAME_SHOP_API_AUTHORITY+
                            "/v1/payment/bankwallet_kftc/purchase_result?bw_order_no=" + bw_order_no;

                    paymentsWebView.loadUrl(url);
                } else if(uri.getHost().equals("cancel_order") && uri.getPath().equals("/"+appKey)) {
                    String bw_order_no = uri.getQueryParameter("bw_order_no");

                    String url = "https://"+GameShopServerProtocol.GAME_SHOP_API_AUTHORITY+
                            "/v1/payment/bankwallet_kftc/cancel_result?bw_order_no=" + bw_order_no;

                    currentUrl = url;
                    paymentsWebView.loadUrl(url);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        paymentsWebView.onKeyDown(keyCode, event);

        Logger.d("onKeyDown back : "+currentUrl);

        if(currentUrl.startsWith("https://"+GameShopServerProtocol.GAME_SHOP_API_AUTHORITY+"/v1/payments/complete_payment_request")) {
            String[] temp = currentUrl.split("&");

            String order_id = "";
            String order_token = "";
            String item_code = "";
            String developer_payload = "";
            String approval_time = "";

            for(String str : temp) {
                if(str.startsWith("order_id=")) {
                    order_id = str.replace("order_id=", "");
                } else if(str.startsWith("order_token=")) {
                    order_token = str.replace("order_token=", "");
                } else if(str.startsWith("item_code=")) {
                    item_code = str.replace("item_code=", "");
                } else if(str.startsWith("developer_payload=")) {
                    developer_payload = str.replace("developer_payload=", "");
                } else if(str.startsWith("approval_time=")) {
                    approval_time = str.replace("approval_time=", "");
                }
            }

            Intent intent = new Intent();
            intent.putExtra("order_id", order_id);
            intent.putExtra("order_token", order_token);
            intent.putExtra("item_code", item_code);
            // The extra key has a capital P, unlike the developer_payload key used in the request;
            // readers of the result must use this exact spelling.
            intent.putExtra("developer_Payload", developer_payload);
            intent.putExtra("approval_time", approval_time);
            setResult(CREDIT_PURCHASE_SUCCESS, intent);
            finish();
        } else if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(currentUrl.startsWith("https://"+GameShopServerProtocol.GAME_SHOP_API_AUTHORITY+"/v1/payment/bankwallet_kftc/cancel_result?bw_order_no=")) {
                setResult(CREDIT_PURCHASE_FAIL);

                // The WebView is destroyed before finish, so nothing may touch paymentsWebView
                // after this point.
                paymentsWebView.destroy();

                finish();

                return false;
            } else {
                paymentsWebView.goBack();

                /**
                 * If result :true
                 * 사용자가 하드웨어 back버튼을 누를 경우
                 * finish하지 않는다.
                 */
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("billing", "onActivityResult : " +
                "requestCode= " + requestCode +
                ", resultCode= " + resultCode +
                ", intent= " + data);

        if(requestCode == KAKAOPAY_REQUEST_CODE) {
            if(resultCode == Activity.RESULT_OK) {
                if(data == null) {
                    Toast.makeText(getApplicationContext(), getResources().getIdentifier("kakaopay_failed_by_unknown_error", "string", getPackageName()), Toast.LENGTH_LONG).show();

                    setResult(CREDIT_PURCHASE_FAIL);
                    finish();
                    return;
                }

                String kakaopayResultDataString = data.getDataString();

                if(TextUtils.isEmpty(kakaopayResultDataString)) {
                    Toast.makeText(getApplicationContext(), getResources().getIdentifier("kakaopay_failed_by_unknown_error", "string", getPackageName()), Toast.LENGTH_LONG).show();

                    setResult(CREDIT_PURCHASE_FAIL);
                    finish();
                    return;
                }

                Logger.d("kakaopay : " + kakaopayResultDataString);

                String url = "https://"+GameShopServerProtocol.PAYMENT_SERVER + "/v1/payment/kakaopay_lgcns/purchase_result?" +
                        kakaopayResultDataString.replace(KAKAOPAY_INTENT_DATA_BASE_URL, "");

                paymentsWebView.loadUrl(url);

                return;
            } else { // 카카오페이 결제를 중단한 경우
                // Any other result code moves the WebView two entries back, then clearHistory
                // drops every earlier entry, so Back can no longer return past that page.
                paymentsWebView.goBackOrForward(-2);
                paymentsWebView.clearHistory();
                return;
            }
        }

        // Request codes other than KAKAOPAY_REQUEST_CODE fall through to the default handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
