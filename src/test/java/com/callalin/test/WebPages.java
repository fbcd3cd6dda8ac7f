package com.callalin.test;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.callalin.npaccount.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The user on a web page the SDK shows: Robolectric's web view runs no page, so the page is asked
 * from the stand-in server as the user's browser would send its form, and where it leads (its
 * redirect to the app's scheme) goes to the web view's client.
 */
public final class WebPages {

    private WebPages() {}

    /** The web view of the web dialog shown under the tag. */
    public static WebView webView(Activity activity, String tag) {
        // Lets a dialog shown just before appear.
        shadowOf(getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // A dialog must be shown under the tag, or this throws NullPointerException.
        View screen = dialog.getDialog().getWindow().getDecorView();
        // The web view is the container's first child.
        return (WebView) ((FrameLayout) screen.findViewById(R.id.webViewContainer)).getChildAt(0);
    }

    /**
     * The user answers the page shown (query added to its URL, with the headers it was loaded
     * with); where the page leads is followed.
     */
    public static void answer(WebView webView, String query) {
        String page = shadowOf(webView).getLastLoadedUrl();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(page + (page.contains("?") ? "&" : "?") + query).openConnection();
            connection.setInstanceFollowRedirects(false);
            if (shadowOf(webView).getLastAdditionalHttpHeaders() != null) {
                shadowOf(webView).getLastAdditionalHttpHeaders().forEach(connection::setRequestProperty);
            }
            // Reading a header sends the request. The body is never read, and only the redirect's
            // target is used.
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            // The return value is ignored: the target goes only to the client and is never loaded
            // here.
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Runs whatever the client posted.
        shadowOf(getMainLooper()).idle();
    }
}
