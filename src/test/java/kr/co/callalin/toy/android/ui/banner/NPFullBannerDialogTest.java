package kr.co.callalin.toy.android.ui.banner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXDateUtil;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.npaccount.R;
import com.callalin.standin.AccountRoutes;
import com.callalin.standin.ScreenRoutes;
import com.callalin.standin.StandInServer;
import com.callalin.standin.ToyRoutes;
import com.callalin.standin.WebRoutes;
import com.callalin.test.Await;
import com.callalin.test.SdkReset;
import com.callalin.test.WebPages;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.toy.android.ui.board.NXPCommunityDialog;
import kr.co.callalin.toy.android.ui.common.view.NXPTabBar;

@RunWith(RobolectricTestRunner.class)
public class NPFullBannerDialogTest {

    private final List<String> seen = new ArrayList<>();
    private ActivityController<ExampleGameActivity> game;
    private Activity activity;

    @Before
    public void setUp() {
        activity = (game = ExampleHost.startGame()).get();
    }

    @After
    public void tearDown() {
        // Added banners are removed first, so the next test's showBanner starts with none.
        ScreenRoutes.removeBanners();
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    @Test
    public void bannersReportClickHideForTodayAndClose() {
        ToyRoutes.User user = ToyRoutes.createUser();
        NXToySessionManager.getInstance().getSession().setNpsn(user.npsn);
        NXToySessionManager.getInstance().getSession().setNPToken(user.npToken());
        // Banner 11 has a "Buy" button landing on "item=7". Banner 12 has no button text, and its
        // image lands on "event=3".
        ScreenRoutes.addBanner(banner(11, 1, "item=7", "Buy", 2, null));
        ScreenRoutes.addBanner(banner(12, 2, null, null, 1, "event=3"));
        NXBannerManager.getInstance(activity).showBanner(activity, new Listener());
        Dialog dialog = awaitDialog(NPFullBannerDialog.TAG);

        assertEquals("Buy", ((TextView) dialog.findViewById(R.id.bannerWorkOnButtonTextView)).getText().toString());
        dialog.findViewById(R.id.bannerWorkOnButtonLayout).performClick();
        // The server counts the click asynchronously, so the test waits for clicks(11) to reach 1.
        Await.until("the click at the server", () -> ScreenRoutes.clicks(11) == 1);
        tick();
        dialog.findViewById(R.id.dontShowTodayLayout).performClick();
        // Hide-for-today stores today's date as yyyyMMdd under banner 11. That is what keeps 11
        // out of the second showBanner.
        assertEquals(NXDateUtil.getCurrentTimeFormat("yyyyMMdd"), NXToyCommonPreferenceController.getInstance().getNotShowDateForBanner(11));

        // Close goes on to the next banner; its image is tapped, then the banners close.
        tick();
        dialog.findViewById(R.id.closeBtn).performClick();
        // Close moved on to banner 12, whose lack of button text hides the button.
        assertEquals(View.GONE, dialog.findViewById(R.id.bannerWorkOnButtonLayout).getVisibility());
        WebView webView = (WebView) ((android.view.ViewGroup) dialog.findViewById(R.id.bannerWebviewContainer)).getChildAt(0);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "npbanner://clickimg");
        tick();
        dialog.findViewById(R.id.closeBtn).performClick();
        shadowOf(getMainLooper()).idle();
        // Closing the last banner removes the fragment only once the main looper has run.
        assertNull(activity.getFragmentManager().findFragmentByTag(NPFullBannerDialog.TAG));

        // Banner 11 is hidden for today: only 12 comes again.
        NXBannerManager.getInstance(activity).showBanner(activity, new Listener());
        dialog = awaitDialog(NPFullBannerDialog.TAG);
        dialog.findViewById(R.id.closeBtn).performClick();
        shadowOf(getMainLooper()).idle();
        // Order: 11's button, 12's image, a dismiss after the first round, then a dismiss after
        // the second round showing only 12. Moving from 11 to 12 adds no dismiss.
        assertEquals("[click item=7, click event=3, dismiss, dismiss]", seen.toString());
    }

    @Test
    public void theStartUpsEndingBannerLandsInTheWebScreenAndTheCommunityAndReportsBackAndExit() {
        // The start-up stores the ending banner: its image leads to a web page (land type 3), its
        // button to a community thread (5).
        String page = StandInServer.start().url() + "/page/event";
        JsonObject ending = banner(21, 5, null, "Talk", 3, null);
        ending.addProperty("imgLandURL", page);
        JsonObject thread = new JsonObject();
        thread.addProperty("communityId", 1);
        thread.addProperty("threadId", 42);
        ending.add("community", thread);
        // endBanner has to be in the start-up before enterToy, which is what stores it.
        AccountRoutes.startUp().add("endBanner", ending);
        WebRoutes.openCommunity("examplegameclient", "TYPE2", Arrays.asList("meta-1"));
        ExampleHost.enterToy(activity);

        Dialog dialog = showEnding();
        dialog.findViewById(R.id.closingBannerImageView).performClick();
        assertEquals(page, shadowOf(WebPages.webView(activity, "NXPWebDialog")).getLastLoadedUrl());
        // Closes the web page the image opened. The ending dialog is still there afterwards.
        NXBoardManager.getInstance(activity).closeWeb();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.closingBannerCustomButton).getVisibility());
        tick();
        dialog.findViewById(R.id.closingBannerCustomButton).performClick();
        // The community opens at the thread, on its board tab.
        Dialog community = awaitDialog(NXPCommunityDialog.TAG);
        shadowOf(getMainLooper()).idle();
        // Index 1 is the board tab the thread landing selects.
        assertEquals(1, ((NXPTabBar) community.findViewById(R.id.community_tab_bar)).getSelectedTabIndex());
        community.dismiss();
        // A back press dismisses the ending banner and reports "dismiss"; the exit button below
        // reports "exit" instead.
        dialog.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(NXPClosingBannerDialog.TAG));

        showEnding().findViewById(R.id.closingBannerExitButton).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(NXPClosingBannerDialog.TAG));
        // The image reports its page URL and the button reports the thread id 42.
        assertEquals("[click " + page + ", click 42, dismiss, exit]", seen.toString());
    }

    private Dialog showEnding() {
        NXBannerManager.getInstance(activity).showEndingBanner(activity, new Listener());
        return awaitDialog(NXPClosingBannerDialog.TAG);
    }

    private Dialog awaitDialog(String tag) {
        Await.until("the banner dialog", () -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return ((android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Runs main-looper work due within the next second. The tests call it between taps so the
     * previous tap's posted work has finished.
     */
    private static void tick() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Null strings go into the JSON as JSON null. imgURL is "banner<sn>.png", for example
     * "banner11.png".
     */
    private static JsonObject banner(int sn, int landType, String landInfo, String buttonText, int imgLandType, String imgLandInfo) {
        JsonObject banner = new JsonObject();
        banner.addProperty("sn", sn);
        banner.addProperty("imgURL", "banner" + sn + ".png");
        banner.addProperty("landType", landType);
        banner.addProperty("landInfo", landInfo);
        banner.addProperty("buttonText", buttonText);
        banner.addProperty("imgLandType", imgLandType);
        banner.addProperty("imgLandInfo", imgLandInfo);
        return banner;
    }

    /**
     * One listener type serves both showBanner and showEndingBanner. Every callback goes into
     * seen.
     */
    private class Listener implements NPEndingBannerListener {
        @Override
        public void onBannerClick(Activity activity, String data) {
            seen.add("click " + data);
        }

        @Override
        public void onFailed(NXToyResult result) {
            seen.add("failed " + result.errorCode);
        }

        @Override
        public void onDismissBanner() {
            seen.add("dismiss");
        }

        @Override
        public void onExit(Activity activity) {
            seen.add("exit");
        }
    }
}
