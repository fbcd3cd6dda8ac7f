package com.igaworks.adpopcorn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.callalin.example.ExampleHost;
import com.callalin.standin.StandInServer;
import com.callalin.test.SdkReset;
import com.igaworks.adpopcorn.activity.dialog.BannerDialog;
import com.igaworks.adpopcorn.activity.dialog.CampaignDialog;
import com.igaworks.adpopcorn.activity.dialog.DialogUtil;
import com.igaworks.adpopcorn.activity.dialog.ListDialog;
import com.igaworks.adpopcorn.activity.dialog.MessageDialog;
import com.igaworks.adpopcorn.activity.list.RewardListAdapter;
import com.igaworks.adpopcorn.activity.preferences.SharedPreferenceHelper;
import com.igaworks.adpopcorn.cores.AdPopcornBase;
import com.igaworks.adpopcorn.cores.AdPopcornCore;
import com.igaworks.adpopcorn.cores.SdkConfig;
import com.igaworks.adpopcorn.cores.campaign.CampaignListThread;
import com.igaworks.adpopcorn.cores.common.Campaign;
import com.igaworks.adpopcorn.cores.model.CampaignInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/** The offerwall's jobs, run from the example game's Activity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OfferwallJobsTest {

    private Activity game;
    private AdPopcornCore core;
    private Campaign texts;

    @Before
    public void setUp() {
        AdPopcornBase.setServerUrl(StandInServer.start().url());
        game = ExampleHost.startGame().get();
        core = AdPopcornCore.getInstance(game);
        texts = Campaign.getInstance(game);
        texts.initialize();
    }

    @After
    public void tearDown() {
        AdPopcornBase.setServerUrl(null);
        SdkReset.afterTest();
    }

    @Test
    public void getInstanceTakesTheKeysFromTheManifest() {
        SdkConfig config = core.getSdkConfig();
        assertEquals("examplegamekey", config.getAppKey());
        assertEquals("examplegamehash", config.getHashKey());
        waitFor(() -> config.isInitialized() ? true : null);
        String query = config.buildQuery(game, false);
        assertTrue(query, query.startsWith("media_key=examplegamekey&usn=&vendor=google&"));
        assertEquals(core, AdPopcornCore.getInstance(game));
    }

    @Test
    public void theBannerJoinsAndOpensTheRedirectOrShowsAMessage() {
        core.openBanner(game, "cpi-puzzle");
        BannerDialog banner = waitFor(() -> shown(BannerDialog.class));
        assertNotNull(findText(banner, "Puzzle Land"));
        findText(banner, texts.buttonText).performClick();
        Intent redirect = waitFor(() -> shadowOf(game).getNextStartedActivity());
        assertEquals("market://details?id=com.example.puzzleland", redirect.getDataString());
        assertEquals(texts.rewardToastPrefix + "Install and run the game", ShadowToast.getTextOfLatestToast());
        assertTrue(!banner.isShowing());

        core.openBanner(game, "cpe-racing");
        BannerDialog second = waitFor(() -> shown(BannerDialog.class));
        AdPopcornBase.setServerUrl("http://127.0.0.1:1");
        findText(second, texts.buttonText).performClick();
        Dialog message = waitFor(() -> findText(ShadowDialog.getLatestDialog(), texts.networkErrorMessage) != null ? ShadowDialog.getLatestDialog() : null);
        assertNotNull(findText(message, texts.networkErrorTitle));
    }

    @Test
    public void aMessageWithALinkListenerButNoBracketsShows() {
        MessageDialog message = new MessageDialog(game, DialogUtil.resolveThemeId(game), texts.networkErrorTitle,
                texts.networkErrorMessage, texts.confirmText, view -> { }, false, view -> { });
        message.show();
        assertNotNull(findText(message, texts.networkErrorMessage));
    }

    @Test
    public void thePromotionSharesRanksAndCopiesTheInstallLinkOrToastsWhenThereIsNone() {
        core.openPromotion(game);
        CampaignDialog dialog = waitFor(() -> shown(CampaignDialog.class));
        Dialog notice = waitFor(() -> findText(ShadowDialog.getLatestDialog(), texts.noticeTitle) != null ? ShadowDialog.getLatestDialog() : null);
        findText(notice, texts.noticeConfirmText).performClick();
        assertTrue(game.getSharedPreferences("ap_promoting", Context.MODE_PRIVATE).getBoolean("agreement_key_promo-invite", false));

        findView(dialog, view -> "ShareIconClickListener".equals(listenerName(view))).performClick();
        Intent chooser = shadowOf(game).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play the example game with me! Code EXAMPLE-INVITE-42", share.getStringExtra(Intent.EXTRA_TEXT));

        findText(dialog, texts.secondTabText).performClick();
        findText(dialog, texts.actionText).performClick();
        Dialog ranking = waitFor(() -> findText(ShadowDialog.getLatestDialog(), "You are number 2 of 4 with 3 friends.") != null ? ShadowDialog.getLatestDialog() : null);
        assertNotNull(findText(ranking, texts.actionText));

        findText(dialog, texts.participateText).performClick();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://install.example/examplegame?code=EXAMPLE-INVITE-42", clipboard.getText().toString());

        core.getSdkConfig().putParam("igaworks_app_key", "anothergamekey");
        core.openPromotion(game);
        waitFor(() -> texts.resultCode1000Message.equals(ShadowToast.getTextOfLatestToast()) ? true : null);
    }

    @Test
    public void theOfferListFetchesPagesThatTheAdaptersAndTheListDialogShowAndTimesOut() throws Exception {
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        new CampaignListThread(false, game, 1, "", (status, resultCode) -> calls.add(status + "/" + resultCode)).start();
        waitFor(() -> calls.size() == 1 ? true : null);
        new CampaignListThread(false, game, 2, "", (status, resultCode) -> calls.add(status + "/" + resultCode)).start();
        waitFor(() -> calls.size() == 2 ? true : null);
        assertEquals("[0/1, 0/1]", calls.toString());
        List<?> campaigns = core.getCampaigns();
        assertEquals(3, campaigns.size());
        assertEquals("video-trailer", ((CampaignInfo) campaigns.get(2)).getCampaignKey());

        SharedPreferenceHelper.getInstance().setCompleteFlag(game, "cpe-racing");
        RewardListAdapter adapter = new RewardListAdapter(game, 0, campaigns, texts, false);
        ListView list = new ListView(game);
        View first = adapter.getView(0, null, list);
        View second = adapter.getView(1, null, list);
        assertEquals("Puzzle Land", ((TextView) first.findViewById(4)).getText().toString());
        assertEquals("100 Gold", ((TextView) first.findViewById(7)).getText().toString());
        assertEquals(texts.rewardPrefix + "50 Gold", ((TextView) second.findViewById(7)).getText().toString());
        assertEquals(View.GONE, first.findViewById(8).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(8).getVisibility());

        ArrayList<String> titles = new ArrayList<>();
        for (Object campaign : campaigns) {
            titles.add(((CampaignInfo) campaign).getTitle());
        }
        List<Integer> picked = new ArrayList<>();
        ListDialog dialog = new ListDialog(game, DialogUtil.resolveThemeId(game), "Offers", titles, false, (parent, view, position, id) -> picked.add(position));
        dialog.show();
        ListView shownList = findView(dialog, view -> view instanceof ListView);
        assertEquals(3, shownList.getAdapter().getCount());
        assertEquals("Watch a trailer", ((TextView) shownList.getAdapter().getView(2, null, shownList)).getText().toString());
        shownList.performItemClick(null, 2, 0);
        assertEquals(Collections.singletonList(2), picked);

        // A server whose accept queue is full lets the connection attempt time out.
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (ServerSocket full = new ServerSocket(0, 1, loopback);
             Socket queued1 = new Socket(loopback, full.getLocalPort());
             Socket queued2 = new Socket(loopback, full.getLocalPort())) {
            AdPopcornBase.setServerUrl("http://127.0.0.1:" + full.getLocalPort());
            new CampaignListThread(true, game, 1, "", (status, resultCode) -> calls.add(status + "/" + resultCode)).start();
            waitFor(() -> calls.size() == 3 ? true : null);
        }
        assertEquals("2/0", calls.get(2));
    }

    @Test
    public void trackingLogsTheEventsAndTheSettingsStayInPreferences() throws Exception {
        core.trackSession(true);
        core.trackEvent("click_offer", "Puzzle Land");
        core.trackSession(false);
        core.flushTracking();
        String log = game.getSharedPreferences("offerwall_tracking", Context.MODE_PRIVATE).getString("events", "");
        assertTrue(log, log.matches(".*\"activity\":\"start\".*\"group\":\"adpopcorn\",\"activity\":\"click_offer_Puzzle Land\",\"param\":\"1.0\".*\"activity\":\"end\".*"));

        core.setPermissionList(1);
        core.saveLandscapeSensor(true);
        SharedPreferences flags = game.getSharedPreferences("adpopcorn_sdk_flag", Context.MODE_PRIVATE);
        assertEquals(1, flags.getInt("exceptionPermissionList", 0));
        assertTrue(core.isLandscapeSensorEnabled());
        assertTrue(!core.isPortraitSensorEnabled());
        // Without GET_ACCOUNTS, the exception list's low bit turns account use off.
        assertTrue(core.getSdkConfig().buildQuery(game, false).contains("&acnt=&use_acnt=false&"));
    }

    private static <T> T waitFor(Supplier<T> condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(getMainLooper()).idle();
            T value = condition.get();
            if (value != null) {
                return value;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return type.cast(dialog);
            }
        }
        return null;
    }

    private static String listenerName(View view) {
        View.OnClickListener listener = shadowOf(view).getOnClickListener();
        return listener == null ? null : listener.getClass().getSimpleName();
    }

    private static TextView findText(Dialog dialog, String text) {
        return dialog == null ? null : findView(dialog, view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T findView(Dialog dialog, java.util.function.Predicate<View> match) {
        List<View> views = new ArrayList<>(Collections.singletonList(dialog.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (match.test(view)) {
                return (T) view;
            }
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                    views.add(((ViewGroup) view).getChildAt(c));
                }
            }
        }
        return null;
    }
}
