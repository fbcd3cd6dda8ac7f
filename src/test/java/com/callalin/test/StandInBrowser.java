package com.callalin.test;

import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kakao.network.StandInNetwork;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A WebView that loads its pages (Robolectric's loads none): from the stand-in server, the Kakao
 * hosts through the stand-in Kakao SDK's setting. It tells its WebViewClient as a browser does
 * (page started and finished, redirects through shouldOverrideUrlLoading), and the test clicks
 * the page's links by id. Use with @Config(shadows = StandInBrowser.class).
 */
@Implements(WebView.class)
public class StandInBrowser extends ShadowWebView {

    @RealObject
    private WebView webView;
    /**
     * Empty until a page answers. It holds the last body read, error bodies included.
     */
    private String page = "";

    @Override
    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        open(url, null);
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        // Records the URL as last loaded, as loadUrl does. The POST body goes only to open.
        super.loadUrl(url);
        open(url, postData);
    }

    public String getPage() {
        return page;
    }

    /** The player taps the page's link with that id. */
    public void click(String linkId) {
        // The link needs id directly before href, both in double quotes. linkId goes into the
        // regex unescaped, so a '.' in it matches any character.
        Matcher link = Pattern.compile("id=\"" + linkId + "\" href=\"([^\"]*)\"").matcher(page);
        assertTrue("No link " + linkId + " in " + page, link.find());
        // HTML escapes '&' in attributes, and the URL needs the bare one.
        String url = link.group(1).replace("&amp;", "&");
        // As in a browser, the client may take the URL (for example the app's scheme); the view
        // loads it only if the client declines.
        if (!getWebViewClient().shouldOverrideUrlLoading(webView, url)) {
            webView.loadUrl(url);
        }
    }

    private void open(String url, byte[] postData) {
        // URLs that are not http or https load nothing and tell the client nothing.
        if (!url.startsWith("http")) {
            return;
        }
        WebViewClient client = getWebViewClient();
        client.onPageStarted(webView, url, null);
        try {
            // https URLs are mapped to the server through StandInNetwork; plain http URLs are
            // fetched as given.
            HttpURLConnection connection = (HttpURLConnection) new URL(url.startsWith("https://") ? StandInNetwork.toServerUrl(url) : url).openConnection();
            // Redirects are not followed here, so the client sees each Location in turn.
            connection.setInstanceFollowRedirects(false);
            if (postData != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(postData);
                }
            }
            int status = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            // A redirect ends this load without onPageFinished and leaves page unchanged. The
            // Location is then opened through loadUrl, recursively.
            if (status / 100 == 3 && location != null) {
                if (!client.shouldOverrideUrlLoading(webView, location)) {
                    webView.loadUrl(location);
                }
                return;
            }
            // Statuses of 400 and above still produce a page, read from the error stream.
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                page = body.toString(StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        client.onPageFinished(webView, url);
    }
}
