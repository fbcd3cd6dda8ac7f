package kr.co.callalin.mdev.android.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The SDK's web views' chrome client: a page's new windows (window.open) and their closing go to
 * the delegate, which stacks them; a page's file input opens NXPFileChooser.
 */
public class NXWebChromeClient extends WebChromeClient {

    public interface NXWebChromeClientDelegate {
        WebView createWindow();

        void closeWindow();
    }

    private final Activity activity;
    private final NXWebChromeClientDelegate delegate;

    public NXWebChromeClient(Activity activity, NXWebChromeClientDelegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Without a delegate, or when it gives no view, false tells the WebView that no window was
        // opened.
        WebView window = delegate != null ? delegate.createWindow() : null;
        if (window == null) {
            return false;
        }
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(window);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        if (delegate != null) {
            delegate.closeWindow();
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A finishing activity cannot show the chooser, so false leaves the file input to the
        // WebView's own handling.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        NXPFileChooser.show(activity, null, new NXPFileChooserListener() {
            @Override
            public void onReceiveResult(String filePath) {
                // The callback must get exactly one value, null included. Otherwise the page's
                // file input does not answer later clicks.
                filePathCallback.onReceiveValue(filePath == null ? null : new Uri[]{Uri.parse(filePath)});
            }
        });
        return true;
    }
}
