package com.kakao.gameshop.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.kakao.game.sdk.R;
import com.kakao.util.helper.log.Logger;
import com.teltarix.core.CoreManager;
import com.teltarix.util.DisplayUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shows the payment list web page for the access token passed in the launching intent.
 */
public class KakaoPaymentListActivity extends Activity {

    WebView paymentsListWebView;
    Button closeButton;
    ProgressBar progressBar;
    int displayCutoutMode;

    /**
     * Copies system UI flags, window flags and the display cutout mode from the core activity, so
     * this screen hides the bars the same way.
     */
    private void setVisibility() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // 사용 버전별 hide bar 로직 분기.
            Activity activity = CoreManager.getInstance().getActivity();
            int isSystemUI = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;

            int systemUI = activity.getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(systemUI | isSystemUI);
            // Adds the core activity's window flags on top of this window's own flags and never
            // clears any.
            getWindow().addFlags(activity.getWindow().getAttributes().flags);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                displayCutoutMode = activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
                getWindow().getAttributes().layoutInDisplayCutoutMode = displayCutoutMode;
            }
        }
    }
    /*
     * 디스플레이 컷아웃 유무에 따라 팝업 상단 높이 조절 하는 부분.
     * */

    @Override
    public void onAttachedToWindow() {
        // Only portrait grows the top bar. The cutout height is added to the action bar height,
        // e.g. 80 px cutout plus 144 px bar gives a 224 px bar.
        int cutout = DisplayUtil.checkCutout(this);
        if (cutout > 0) {
            if (DisplayUtil.isScreenPortrait(this)) {
                // portrait
                RelativeLayout rl = (RelativeLayout) findViewById(R.id.payment_top_bar);
                // The cast only holds while the top bar's parent in the layout is a LinearLayout.
                LinearLayout.LayoutParams rlParam = (LinearLayout.LayoutParams) rl.getLayoutParams();
                rlParam.height = cutout + getResources().getDimensionPixelSize(R.dimen.action_bar_height);
                rl.setLayoutParams(rlParam);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so the window flags are in place when the content is
        // attached.
        setVisibility();

        int id;

        // Layout and view ids are looked up by name at runtime, so those resource names must exist
        // in the host package.
        setContentView(getResources().getIdentifier("kakao_payment_list_activity", "layout", getPackageName()));

        id = getResources().getIdentifier("payment_list_webview", "id", getPackageName());
        paymentsListWebView = (WebView) findViewById(id);

        id = getResources().getIdentifier("payment_list_progress", "id", getPackageName());
        progressBar = (ProgressBar) findViewById(id);

        id = getResources().getIdentifier("payment_list_right_close_button", "id", getPackageName());
        closeButton = (Button) findViewById(id);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        WebSettings webviewSetting = paymentsListWebView.getSettings();
        webviewSetting.setJavaScriptEnabled(true);
        webviewSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webviewSetting.setBuiltInZoomControls(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webviewSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(paymentsListWebView, true);
        }

        Intent intent = getIntent();

        String accessToken = intent.getStringExtra("access_token");

        // If encoding fails, the raw token from the first read stays in use. A missing extra makes
        // encode throw NullPointerException.
        try {
            accessToken = URLEncoder.encode(intent.getStringExtra("access_token"),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String authority = GameShopServerProtocol.GAME_SHOP_API_AUTHORITY;

        String paymentListUrl = "https://" + authority + GameShopServerProtocol.GET_SHOW_PAYMENT_LIST;
        // The token is URL encoded so that reserved characters stay inside the query value.
        String url = paymentListUrl + "?access_token=" + accessToken;
        url += "&access_token_type=2";

        paymentsListWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                // The progress bar is brought to the front while loading, and the web view goes
                // back on top when loading finishes.
                progressBar.bringToFront();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);

                paymentsListWebView.bringToFront();
                progressBar.setVisibility(View.GONE);
            }
        });
        // the access token stays out of the log
        Logger.d("url : " + paymentListUrl);
        // The clients are set before this load, but the chrome client only after it, so early
        // progress updates may be missed.
        paymentsListWebView.loadUrl(url);

        paymentsListWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                // Closing the page from script also closes this activity.
                super.onCloseWindow(window);
                finish();
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
            }
        });
    }


}
