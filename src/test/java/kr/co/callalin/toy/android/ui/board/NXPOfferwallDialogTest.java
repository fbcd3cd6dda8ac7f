package kr.co.callalin.toy.android.ui.board;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.npaccount.R;
import com.callalin.standin.StandInServer;
import com.callalin.standin.WebRoutes;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

import kr.co.callalin.mdev.android.web.NXPWebInfo;

/**
 * The offerwall dialog: its page, its help page, back navigation, and the page's
 * Offerwall.CallOnTargetGame bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPOfferwallDialogTest {

    private ActivityController<ExampleGameActivity> game;

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    @Test
    public void theOfferwallOpensItsPageAndHelpAndItsGameCallLaunchesTheGameOrItsMarketPage() throws Exception {
        Activity activity = (game = ExampleHost.startGame()).get();
        String server = StandInServer.start().url();
        // The test app's own package is installed, so a game call with it launches that app.
        // "com.example.other" is not installed, so it goes to the market.
        WebRoutes.addOfferwallGame("Example", activity.getPackageName());

        NXPOfferwallDialog offerwall = NXPOfferwallDialog.newInstance(activity, new NXPWebInfo(server + "/page/offerwall"), "Rewards");
        offerwall.showDialog(activity, NXPOfferwallDialog.TAG);
        shadowOf(getMainLooper()).idle();
        Dialog dialog = offerwall.getDialog();
        WebView webView = (WebView) ((FrameLayout) dialog.findViewById(R.id.webViewContainer)).getChildAt(0);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertEquals(server + "/page/offerwall", shadowOf(webView).getLastLoadedUrl());
        // The shadow WebView runs no page callbacks, so they are called here by hand. The title
        // follows them.
        client.onPageStarted(webView, server + "/page/offerwall", null);
        client.onPageFinished(webView, server + "/page/offerwall");
        assertEquals("Rewards", ((TextView) dialog.findViewById(R.id.title)).getText().toString());

        // The question button opens the page server's help; back returns to the offerwall.
        dialog.findViewById(R.id.backBtn).performClick();
        assertEquals(server + "/page/offerwall/help", shadowOf(webView).getLastLoadedUrl());
        client.onPageStarted(webView, server + "/page/offerwall/help", null);
        client.onPageFinished(webView, server + "/page/offerwall/help");
        assertEquals("Help", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Back on the fragment returns the WebView from help to the offerwall URL.
        offerwall.onBackPressed();
        assertEquals(server + "/page/offerwall", shadowOf(webView).getLastLoadedUrl());

        // The page's game buttons call Offerwall.CallOnTargetGame(name, package).
        Object page = shadowOf(webView).getJavascriptInterface("Offerwall");
        Method callOnTargetGame = page.getClass().getMethod("CallOnTargetGame", String.class, String.class);
        // The interface object's class need not be public, so the reflective call is made
        // accessible first.
        callOnTargetGame.setAccessible(true);
        callOnTargetGame.invoke(page, "Example", activity.getPackageName());
        Intent launch = shadowOf(activity).getNextStartedActivity();
        // The installed package launches the game's own activity.
        assertEquals(ExampleGameActivity.class.getName(), launch.getComponent().getClassName());
        callOnTargetGame.invoke(page, "Other", "com.example.other");
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // An app that is not installed gets a VIEW intent for its market details page.
        assertEquals("market://details?id=com.example.other", market.getDataString());

        dialog.findViewById(R.id.closeBtn).performClick();
        shadowOf(getMainLooper()).idle();
        // The close button removes the fragment once the looper has run.
        assertFalse(offerwall.isAdded());
    }
}
