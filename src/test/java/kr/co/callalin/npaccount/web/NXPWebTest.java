package kr.co.callalin.npaccount.web;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.standin.StandInServer;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import kr.co.callalin.npaccount.jnisupport.NXPWebJNISupport;
import kr.co.callalin.npaccount.web.listener.NXPWebListener;
import kr.co.callalin.toy.android.ui.web.NXPWebView;

@RunWith(RobolectricTestRunner.class)
public class NXPWebTest {

    private final List<String> seen = new ArrayList<>();
    private ActivityController<ExampleGameActivity> game;
    private Activity activity;
    private String page;

    @Before
    public void setUp() {
        activity = (game = ExampleHost.startGame()).get();
        page = StandInServer.start().url() + "/page/notice";
    }

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    private NXPWebListener record(String event) {
        return result -> seen.add(event + " " + result.result.url + " " + result.errorCode + " " + (result.requestTag == NXToyRequestTag.InAppWebView.getValue()));
    }

    /** The current WebView of the in-app web added over the activity's content. */
    private WebView shownWebView() {
        shadowOf(getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        View webLayout = content.getChildAt(content.getChildCount() - 1);
        NXPWebView webView = (NXPWebView) ((ViewGroup) webLayout).getChildAt(0);
        return (WebView) webView.getChildAt(0);
    }

    @Test
    public void aWebShownOrClosedWhileTheGameIsInTheBackgroundComesAndGoes() {
        NXPWeb web = NXPWeb.create(new NXPWebSettings());
        web.setCloseListener(result -> seen.add("closed"));
        game.pause().saveInstanceState(new Bundle()).stop();
        web.show(activity, page);
        game.restart().resume();
        assertEquals(page, shadowOf(shownWebView()).getLastLoadedUrl());

        game.pause().saveInstanceState(new Bundle()).stop();
        web.close();
        game.restart().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals("[closed]", seen.toString());
    }

    @Test
    public void aWebShowsItsPageInTheMarginsReportsItsEventsGoesBackAndCloses() {
        NXPWebSettings settings = new NXPWebSettings();
        settings.setTag("notice");
        settings.getMargins().set(10, 20, 30, 40);
        NXPWeb web = NXPWeb.create(settings);
        web.setOnStartedLoadingListener(record("started"));
        web.setOnFinishedLoadingListener(record("finished"));
        web.setOnReceivedErrorListener(record("error"));
        web.setCloseListener(result -> seen.add("closed " + result.screenName + " " + result.requestTag));

        // A scheme action whose listener is a lambda that uses the game's Activity.
        NXPWebURLRequest request = new NXPWebURLRequest(page);
        request.setSchemeAction("game://reward", (scheme, data) -> seen.add("scheme " + data + " " + activity.isFinishing()));
        web.show(activity, request);
        WebView webView = shownWebView();
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        FrameLayout.LayoutParams margins = (FrameLayout.LayoutParams) ((View) webView.getParent()).getLayoutParams();
        assertEquals("10,20,30,40", margins.leftMargin + "," + margins.topMargin + "," + margins.rightMargin + "," + margins.bottomMargin);

        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, page, null);
        shadowOf(webView).pushEntryToHistory(page);
        client.onPageFinished(webView, page);
        assertFalse(web.canGoBack());
        assertTrue(client.shouldOverrideUrlLoading(webView, "game://reward?id=7"));

        // From here the shadow runs the client's callbacks for each load.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        web.load(page + "?next");
        shadowOf(webView).pushEntryToHistory(page + "?next");
        shadowOf(getMainLooper()).idle();
        assertTrue(web.canGoBack());
        web.goBack();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // A lost connection is an error with a toast, not an alert.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_INTERNET_DISCONNECTED", page);
        shadowOf(getMainLooper()).idle();
        assertEquals("Please check your network connection and try again.", ShadowToast.getTextOfLatestToast());

        web.close();
        shadowOf(getMainLooper()).idle();
        assertEquals("[started " + page + " 0 true, finished " + page + " 0 true, scheme game://reward?id=7 false, started " + page + "?next 0 true, finished " + page + "?next 0 true, "
                + "error " + page + " " + NXToyErrorCode.NETWORK_UNAVAILABLE.getCode() + " true, "
                + "closed notice " + NXToyRequestTag.InAppWebView.getValue() + "]", seen.toString());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(0, content.getChildCount() - 1);
    }

    @Test
    public void websGetGrowingIdsAndLeaveTheCacheWhenTheyClose() {
        NXPWeb first = NXPWeb.create(null);
        NXPWeb second = NXPWeb.create(null);
        int firstId = IntStream.rangeClosed(1, 10000).filter(id -> NXPWeb.findWebById(id) == first).findFirst().getAsInt();
        assertSame(second, NXPWeb.findWebById(firstId + 1));

        // A web never shown still reports its close, and its id is free afterwards.
        first.setCloseListener(result -> seen.add("closed " + result.errorCode));
        first.close();
        assertEquals("[closed 0]", seen.toString());
        assertNull(NXPWeb.findWebById(firstId));
        assertSame(second, NXPWeb.findWebById(firstId + 1));
    }

    @Test
    public void nativeCodeDrivesAWebWithJsonSettingsAndRequests() {
        NXPWeb web = NXPWebJNISupport.create("{\"margins\":{\"left\":5,\"top\":0,\"right\":0,\"bottom\":0},\"tag\":\"event\"}");
        NXPWebJNISupport.setOnFinishedLoadingListener(web, record("finished"));
        NXPWebJNISupport.setCloseListener(web, result -> seen.add("closed " + result.screenName));

        // The request's scheme actions go to the native action listener.
        NXPWebJNISupport.showWithRequest(web, activity, "{\"url\":\"" + page + "\",\"requestHeader\":{\"X-Game\":\"1\"},"
                + "\"schemeActions\":{\"game://reward\":{}}}", (scheme, data) -> seen.add("scheme " + data));
        WebView webView = shownWebView();
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        assertEquals("1", shadowOf(webView).getLastAdditionalHttpHeaders().get("X-Game"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "game://reward?id=7"));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);

        assertEquals("{\"margins\":{\"left\":5,\"top\":0,\"right\":0,\"bottom\":0},\"tag\":\"event\"}", NXPWebJNISupport.getWebSettings(web));
        NXPWebJNISupport.setWebSettings(web, "{\"tag\":\"other\"}");
        assertFalse(NXPWebJNISupport.canGoBack(web));
        NXPWebJNISupport.close(web);
        shadowOf(getMainLooper()).idle();
        assertEquals("[scheme game://reward?id=7, finished " + page + " 0 true, closed other]", seen.toString());
    }
}
