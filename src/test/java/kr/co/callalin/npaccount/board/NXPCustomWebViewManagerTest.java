package kr.co.callalin.npaccount.board;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.standin.StandInServer;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.toy.android.ui.board.view.NXPCustomWebView;
import kr.co.callalin.toy.listener.NPListener;

@RunWith(RobolectricTestRunner.class)
public class NXPCustomWebViewManagerTest {

    private final List<String> seen = new ArrayList<>();
    private final NPListener record = result -> seen.add(result.getClass().getSimpleName() + " " + result.errorCode);
    private ActivityController<ExampleGameActivity> game;

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    @Test
    public void theOverlayShowsInItsMarginsLoadsPagesGoesBackAndCloses() {
        Activity activity = (game = ExampleHost.startGame()).get();
        NXPCustomWebViewManager manager = NXPCustomWebViewManager.getInstance();
        String page = StandInServer.start().url() + "/page/event";

        // The Rect holds margins: top 100, bottom 50, none at the sides.
        manager.show(activity, new Rect(0, 100, 0, 50), record);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The overlay is added as the decor view's last child, so it draws above the game.
        NXPCustomWebView overlay = (NXPCustomWebView) decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(100, ((FrameLayout.LayoutParams) overlay.getLayoutParams()).topMargin);
        assertTrue(manager.isShowing());

        // Showing again only moves it.
        manager.show(activity, new Rect(0, 0, 0, 0), record);
        // The margins of the existing overlay change in place.
        assertEquals(0, ((FrameLayout.LayoutParams) overlay.getLayoutParams()).topMargin);
        // The overlay is still the same single instance on top; no second overlay was added.
        assertEquals(overlay, decor.getChildAt(decor.getChildCount() - 1));

        WebView webView = (WebView) overlay.getChildAt(0);
        // Robolectric's WebView reports progress 0; a page that finished loading is at 100.
        Object provider = ReflectionHelpers.getField(webView, "mProvider");
        // Every provider call except getProgress is passed to the real provider unchanged.
        ReflectionHelpers.setField(webView, "mProvider", Proxy.newProxyInstance(provider.getClass().getClassLoader(),
                provider.getClass().getInterfaces(), (proxy, method, args) ->
                        method.getName().equals("getProgress") ? 100 : method.invoke(provider, args)));
        // The client's page-finished callbacks run as if a load had completed.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        manager.goUrl(page, null, record);
        // The shadow keeps no history of its own, so each load is pushed to make canGoBack true
        // after the second page.
        shadowOf(webView).pushEntryToHistory(page);
        shadowOf(getMainLooper()).idle();
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        manager.goUrl(page + "?2", null, record);
        shadowOf(webView).pushEntryToHistory(page + "?2");
        shadowOf(getMainLooper()).idle();

        assertTrue(manager.canGoBack());
        manager.goBack(record);
        // goBack reaches the WebView once and adds no result to the listener's list.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        manager.close(record);
        assertFalse(manager.isShowing());
        // Closing removes the overlay from the decor view.
        assertEquals(-1, decor.indexOfChild(overlay));
        // Each show reports a result, including the one that only moved the overlay.
        assertEquals("[NXShowCustomWebResult 0, NXShowCustomWebResult 0, NXPGoUrlCustomWebResult 0, NXPGoUrlCustomWebResult 0, "
                + "NXCloseCustomWebResult 0]", seen.toString());
    }
}
