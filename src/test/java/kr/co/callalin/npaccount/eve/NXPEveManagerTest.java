package kr.co.callalin.npaccount.eve;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;
import android.webkit.WebView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.npaccount.R;
import com.callalin.standin.StandInServer;
import com.callalin.standin.WebRoutes;
import com.callalin.test.SdkReset;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.listener.NXPEveListener;
import kr.co.callalin.toy.android.ui.board.NXPEveDialog;
import kr.co.callalin.toy.android.web.jsinterface.NXPEveInterface;

@RunWith(RobolectricTestRunner.class)
public class NXPEveManagerTest {

    private final List<String> seen = new ArrayList<>();
    private final NXPEveListener listener = result -> seen.add(result.errorCode + " " + result.errorText + " " + result.result.linkType + " " + result.result.meta);
    private ActivityController<ExampleGameActivity> game;

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    @Test
    public void theEvePageOpensAtItsPlacementAndItsJsCallsReachTheListener() throws Exception {
        Activity activity = (game = ExampleHost.startGame()).get();
        String server = StandInServer.start().url();
        // The start-up stores the event domain (the stand-in's).
        ExampleHost.enterToy(activity);
        WebRoutes.addPlacement("p1", "gem_100");

        // The optional info {"level":3} must come back later in the user info the page asks for.
        NXPEveManager.getInstance().showEve(activity, new NXPEveInfo.Builder("p1", "hero").setOptionalInfo(new JSONObject("{\"level\":3}")).build(), listener);
        shadowOf(getMainLooper()).idle();
        NXPEveDialog dialog = (NXPEveDialog) activity.getFragmentManager().findFragmentByTag("NXPEveDialog");
        WebView webView = (WebView) ((FrameLayout) dialog.getDialog().findViewById(R.id.webViewContainer)).getChildAt(0);
        // The page URL is the stored event domain plus /eve/ui/placements/<placement
        // id>/index.html.
        assertEquals(server + "/eve/ui/placements/p1/index.html", shadowOf(webView).getLastLoadedUrl());

        // The page's calls (its JS object "Eve").
        NXPEveInterface eve = (NXPEveInterface) shadowOf(webView).getJavascriptInterface("Eve");
        // The argument names the page's JS callback; the answer arrives as evaluated script that
        // calls it with a JSON string.
        eve.getUserInfo("onUserInfo");
        shadowOf(getMainLooper()).idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // The script is the assertion message, so a failure shows what was sent.
        assertTrue(script, script.startsWith("javascript:onUserInfo('{") && script.contains("\"serviceID\":\"1234\"") && script.contains("level"));

        // A META link closes the dialog and hands its meta to the listener.
        eve.openLink("{\"linkType\":" + NXPEveLinkInfo.NXPEveLinkType.META.getValue() + ",\"meta\":\"reward-1\"}", "onLink");
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        // Error code 0 with an empty error text gives the double space.
        assertEquals("[0  " + NXPEveLinkInfo.NXPEveLinkType.META.getValue() + " reward-1]", seen.toString());
    }

    @Test
    public void eveInfoWithoutAPlacementOrCharacterIsInvalid() {
        Activity activity = (game = ExampleHost.startGame()).get();

        // An empty placement id and a null info are both rejected at once, with no looper idle;
        // the result's link type is 0 and its meta null.
        NXPEveManager.getInstance().showEve(activity, new NXPEveInfo.Builder("", "hero").build(), listener);
        NXPEveManager.getInstance().showEve(activity, null, listener);
        assertEquals("[" + NXToyErrorCode.EVE_INVALID_EVE_INFO.getCode() + " The request failed. Please try again. 0 null, "
                + NXToyErrorCode.EVE_INVALID_EVE_INFO.getCode() + " The request failed. Please try again. 0 null]", seen.toString());
    }
}
