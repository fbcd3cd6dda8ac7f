package kr.co.callalin.android.sns.nxnet.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.nxnet.NPNXNetInfo;

/**
 * NX.net's sign-in page (the config's NXNet server, /oauth/authorize) for the game's product.
 * The page ends at the product's redirect URI with the sign-in's ticket, or an error. When the
 * dialog is dismissed its fields tell how it ended: errorCode 0 with "ticket" in bundle, an
 * NX.net error, or LOGIN_USER_CANCELED when the user closed it.
 */
public class NPNXNetAuthDialog extends Dialog {

    /**
     * The defaults describe a cancel. Any dismiss that no redirect has updated, such as the close
     * button, ends as LOGIN_USER_CANCELED.
     */
    public int errorCode = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
    public String errorDetail = "user canceled";
    public Bundle bundle = new Bundle();

    @SuppressLint("SetJavaScriptEnabled")
    public NPNXNetAuthDialog(Activity activity, final NPNXNetInfo nxNetInfo) {
        super(activity, R.style.ToyDialogThemeFullScreen);
        setContentView(R.layout.nxp_web_dialog);
        findViewById(R.id.backBtn).setVisibility(View.INVISIBLE);
        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only URLs starting with the redirect URI are caught, and every other URL loads
                // in the page.
                if (url == null || !url.startsWith(nxNetInfo.getRedirectUri())) {
                    return false;
                }
                Uri answer = Uri.parse(url);
                String ticket = answer.getQueryParameter("ticket");
                // A ticket means success, whatever else the URL carries.
                if (NXStringUtil.isNotNull(ticket)) {
                    errorCode = NXToyErrorCode.SUCCESS.getCode();
                    errorDetail = "";
                    bundle.putString("ticket", ticket);
                } else if (!"access_denied".equals(answer.getQueryParameter("error"))) {
                    errorCode = NXToyErrorCode.NXNET_AUTH_FAIL.getCode();
                    errorDetail = answer.getQueryParameter("error");
                }
                dismiss();
                // Returning true stops the WebView from loading the redirect URI itself.
                return true;
            }
        });
        ((FrameLayout) findViewById(R.id.webViewContainer)).addView(webView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        String server = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.NXNet).getUrl();
        // The builder encodes each query value, so the redirect URI's own '?' and '&' stay inside
        // its parameter.
        webView.loadUrl(Uri.parse(server + "/oauth/authorize").buildUpon()
                .appendQueryParameter("product_id", nxNetInfo.getProductId())
                .appendQueryParameter("redirect_uri", nxNetInfo.getRedirectUri())
                .build().toString());
    }
}
