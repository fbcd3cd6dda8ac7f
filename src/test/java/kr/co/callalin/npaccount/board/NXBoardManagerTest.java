package kr.co.callalin.npaccount.board;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.npaccount.R;
import com.callalin.standin.StandInServer;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;

@RunWith(RobolectricTestRunner.class)
public class NXBoardManagerTest {

    private final List<String> seen = new ArrayList<>();
    private ActivityController<ExampleGameActivity> game;

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    @Test
    public void aWebDialogShowsThePageHandsSchemesToTheirListenersAndReportsItsClose() {
        Activity activity = (game = ExampleHost.startGame()).get();
        String page = StandInServer.start().url() + "/page/signin";
        NXPWebInfo webInfo = new NXPWebInfo(page);
        webInfo.setTitle("Sign in");
        webInfo.setHeader("X-Token", "t1");
        webInfo.addSchemeAction("game://signin/done", (scheme, data) -> seen.add(scheme + " " + data));

        NXBoardManager.getInstance(activity).showWeb(activity, webInfo, result -> seen.add("closed " + result.screenName + " " + (result.requestTag == NXToyRequestTag.InAppWebView.getValue())));
        // Idling the main looper commits the dialog fragment transaction; without it the lookup by
        // tag below finds nothing.
        shadowOf(getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("NXPWebDialog");
        View screen = dialog.getDialog().getWindow().getDecorView();
        assertEquals("Sign in", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        WebView webView = (WebView) ((FrameLayout) screen.findViewById(R.id.webViewContainer)).getChildAt(0);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        assertEquals("t1", shadowOf(webView).getLastAdditionalHttpHeaders().get("X-Token"));

        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "GAME://signin/done?code=5"));
        // A URL that matches no registered scheme returns false, so the WebView loads it itself.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page + "?next"));
        NXBoardManager.getInstance(activity).closeWeb();
        shadowOf(getMainLooper()).idle();
        // The scheme listener runs before the close; the close result carries screen name "web"
        // and the InAppWebView request tag.
        assertEquals("[game://signin/done GAME://signin/done?code=5, closed web true]", seen.toString());
        assertFalse(dialog.isAdded());
    }
}
