package kr.co.callalin.npaccount.jnisupport;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.npaccount.R;
import com.callalin.standin.EnginePlugin;
import com.callalin.standin.PushRoutes;
import com.callalin.standin.SignInRoutes;
import com.callalin.standin.StandInAccounts;
import com.callalin.standin.StandInServer;
import com.callalin.standin.ToyRoutes;
import com.callalin.test.Accounts;
import com.callalin.test.Await;
import com.callalin.test.SdkReset;
import com.teltarix.core.CoreManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.billing.NXPBilling;
import kr.co.callalin.npaccount.games.NXPGames;
import kr.co.callalin.npaccount.mailbox.NXPMailbox;
import kr.co.callalin.npaccount.mailbox.internal.model.MailboxInitialInfo;
import kr.co.callalin.npaccount.mailbox.internal.model.MailboxQueryInfo;
import kr.co.callalin.npaccount.mailbox.internal.model.MailboxUser;
import kr.co.callalin.npaccount.plate.NXToyPlateManager;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.npaccount.sns.NXPKakaoSocialManager;
import kr.co.callalin.npaccount.sns.NXPTwitchPrimeManager;
import kr.co.callalin.npaccount.web.NXPWeb;
import kr.co.callalin.toy.android.ui.banner.NXPClosingBannerDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPBasePlateDialog;
import kr.co.callalin.toy.android.ui.web.NXPWebView;

/**
 * The engine's native code creates a bridge with its callback's pointer and hands it to an API;
 * the bridge gives the result to the engine's native side (the stand-in plug-in records it).
 */
@RunWith(RobolectricTestRunner.class)
public class JNISupportBridgesTest {

    /**
     * This collects the engine's calls across awaitCalls, so the indexes in each test run in order
     * over the whole test.
     */
    private final List<String> calls = new ArrayList<>();
    private ActivityController<ExampleGameActivity> game;
    private Activity activity;
    private ToyRoutes.User user;

    @Before
    public void setUp() {
        // The game activity is the one the bridges report to.
        activity = (game = ExampleHost.startGame()).get();
        // The start-up stores the service's plate (notice first).
        ExampleHost.enterToy(activity);
        user = Accounts.signIn();
        // This drains the calls made during sign-in, so each test counts from zero.
        EnginePlugin.takeCalls();
    }

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    /** Waits for the engine's calls, leaving out Finalize (of bridges the collector frees any time). */
    private void awaitCalls(int count) {
        Await.until(count + " calls of the engine", () -> {
            // takeCalls drains what it returns, so each call is added once.
            EnginePlugin.takeCalls().stream().filter(call -> !call.contains(".Finalize ")).forEach(calls::add);
            return calls.size() >= count;
        });
    }

    private Dialog dialog(String tag) {
        Await.until(tag, () -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        // These are android.app fragments, so the activity's own fragment manager finds them.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void resultsOfTheAccountAndTheWebReachTheEngine() {
        // Both numbers come back as the first two fields of the engine's call.
        NXPListenerJNISupport userInfo = new NXPListenerJNISupport(11, 3);
        // This bridge is one-shot: see the last test, where it reports no Finalize.
        userInfo.setIsNeedFree(true);
        NPAccount.getInstance(activity).getUserInfo(userInfo);
        awaitCalls(1);
        // The user's numbers go to the engine as strings.
        assertTrue(calls.get(0), calls.get(0).startsWith("NXPListenerJNISupport.OnResult 11 3 {\"result\":{\"npsn\":\"" + user.npsn + "\",\"NexonSN\":\"0\","));
        // A second result on this one-shot bridge never reaches the engine; the count of 3 below
        // depends on it.
        userInfo.onResult(new com.callalin.core.requestpostman.result.NXToyResult());

        NXPWeb web = NXPWeb.create(null);
        web.setOnFinishedLoadingListener(new NXPWebListenerJNISupport(12));
        web.setCloseListener(new NPCloseListenerJNISupport(13));
        String page = StandInServer.start().url() + "/page/notice";
        web.show(activity, page);
        // Idling lets the web screen attach its views before they are looked up.
        shadowOf(getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The NXPWebView is the first child of the last view added to the content.
        NXPWebView webView = (NXPWebView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        WebView view = (WebView) webView.getChildAt(0);
        // Robolectric loads no page, so the finished load is driven through the shadow's client.
        shadowOf(view).getWebViewClient().onPageFinished(view, page);
        web.close();
        shadowOf(getMainLooper()).idle();
        awaitCalls(3);
        assertTrue(calls.get(1), calls.get(1).startsWith("NXPWebListenerJNISupport.OnResult 12 {\"result\":{\"url\":\"" + page + "\"}"));
        assertTrue(calls.get(2), calls.get(2).startsWith("NPCloseListenerJNISupport.OnClose 13 {"));
        // Exactly 3 calls: the user-info result, the web load and the close.
        assertEquals(3, calls.size());
    }

    @Test
    public void thePurchasableItemCheckReachesTheEngine() {
        NXPBilling.getInstance().checkPurchasableItem("gem_500", new NXPBillingCheckPurchasableItemListenerJNISupport(51));
        awaitCalls(1);
        assertTrue(calls.get(0), calls.get(0).startsWith("NXPBillingCheckPurchasableItemListenerJNISupport.OnResult 51 {")
                && calls.get(0).contains("\"itemCode\":\"gem_500\"") && calls.get(0).contains("\"isPurchasable\":true"));
    }

    @Test
    public void theTwitchPrimeResultsReachTheEngine() {
        SignInRoutes.addTwitchOffer("examplegame-amazon-game", "offer-1", "Prime chest");
        StandInAccounts.Account account = StandInAccounts.AMAZON.add("Prime User", "prime@example.com");
        // The offer list includes offer-1 because the Amazon account is a Prime member.
        SignInRoutes.setPrimeMember(account);
        NXPTwitchPrimeManager.getInstance().getTwitchPrimeOffers(new NXPTwitchPrimeOffersListenerJNISupport(17));
        awaitCalls(1);
        assertTrue(calls.get(0), calls.get(0).startsWith("NXPTwitchPrimeOffersListenerJNISupport.OnResult 17 {") && calls.get(0).contains("\"offerId\":\"offer-1\""));

        // Verifying connects Amazon: the player signs in there and comes back to the game.
        StandInAccounts.AMAZON.pick(account);
        NXPTwitchPrimeManager.getInstance().verifyTwitchPrimeMembership(activity, new NXPTwitchPrimeMembershipListenerJNISupport(18));
        shadowOf(getMainLooper()).idle();
        // Pausing and resuming stands for the player coming back from the Amazon sign-in.
        game.pause().resume();
        awaitCalls(2);
        assertTrue(calls.get(1), calls.get(1).startsWith("NXPTwitchPrimeMembershipListenerJNISupport.OnResult 18 {") && calls.get(1).contains("\"isPrimeMember\":true"));
    }

    @Test
    public void theGamesAndKakaoResultsReachTheEngineWithTheirResultType() {
        // A player in Korea: the Kakao connection is offered.
        NXToyCommonPreferenceController.getInstance().setCountry("KR");
        NXPKakaoSocialManager.getInstance().startKakao(activity);
        // The Kakao calls below need the session started on this activity.
        Await.until("the Kakao session's start", () -> CoreManager.getInstance().getActivity() == activity);
        NXPToyResultListenerJNISupport metaInfo = new NXPToyResultListenerJNISupport(41, 7);
        NXPGames.getInstance().setMetaInfo(activity, "w1", "knight", Collections.singletonMap("level", "30"), metaInfo);
        awaitCalls(1);
        // setMetaInfo's answer has no "result" field, empty texts and request tag 0.
        assertEquals("NXPToyResultListenerJNISupport.OnResult 41 7 {\"errorCode\":" + NXToyErrorCode.SUCCESS.getCode()
                + ",\"errorText\":\"\",\"errorDetail\":\"\",\"requestTag\":0}", calls.get(0));

        // A guest cannot connect Kakao: the Kakao result goes with its numbers as strings and its empty fields.
        NXPKakaoSocialManager.getInstance().connect(activity, new NXPToyResultListenerJNISupport(42, 2));
        awaitCalls(2);
        assertTrue(calls.get(1), calls.get(1).startsWith("NXPToyResultListenerJNISupport.OnResult 42 2 {\"result\":{\"npsn\":\"0\",\"playerId\":null,"
                + "\"memberKey\":null,\"accessToken\":null},\"errorCode\":" + NXToyErrorCode.SNS_DONT_CONNECT_WITH_GUEST.getCode() + ","));
    }

    @Test
    public void theScreensResultsReachTheEngine() {
        NXBannerManager.getInstance(activity).showBanner(activity, new NXPBannerListenerJNISupport(14));
        awaitCalls(1);
        assertEquals("NXPBannerListenerJNISupport.OnDismissBanner 14", calls.get(0));

        NXBannerManager.getInstance(activity).showEndingBanner(activity, new NXPEndingBannerListenerJNISupport(15));
        // The exit button ends the closing banner with OnExit.
        dialog(NXPClosingBannerDialog.TAG).findViewById(R.id.closingBannerExitButton).performClick();
        awaitCalls(2);
        assertEquals("NXPEndingBannerListenerJNISupport.OnExit 15", calls.get(1));

        NXToyPlateManager.getInstance(activity).showBasePlate(activity, new NXPPlateListenerJNISupport(16, 5));
        ((ViewGroup) dialog(NPBasePlateDialog.TAG).findViewById(R.id.baseplate_container)).getChildAt(0).performClick();
        awaitCalls(3);
        // "notice" is the first plate stored at start-up.
        assertTrue(calls.get(2), calls.get(2).startsWith("NXPPlateListenerJNISupport.OnActionPerformed 16 5 {\"result\":{\"code\":\"notice\"}"));
    }

    @Test
    public void theMailboxsResultsAndNewMailReachTheEngine() {
        String mailId = PushRoutes.sendMail(user.npsn, "mage", "Gift", "100 gems");
        NXPMailbox mailbox = NXPMailbox.getInstance();
        // New mail is reported only once a mailbox user is set on the next line.
        mailbox.initialize(new MailboxInitialInfo(1234, "mage"), new NXPMailboxEventObserverJNISupport(21));
        mailbox.setCurrentMailboxUser(new MailboxUser(user.npsn, user.npToken()));
        awaitCalls(1);
        assertEquals("NXPMailboxEventObserverJNISupport.OnNewMail 21 {\"newMailCount\":1,\"lastMailId\":\"" + mailId + "\"}", calls.get(0));

        mailbox.queryMailbox(new MailboxQueryInfo(5), new NXPMailboxListenerJNISupport(22));
        awaitCalls(2);
        assertTrue(calls.get(1), calls.get(1).startsWith("NXPMailboxListenerJNISupport.OnResult 22 {\"result\":{\"mails\":[{\"mailId\":\"" + mailId + "\",\"title\":\"Gift\",\"message\":\"100 gems\","));
        mailbox.getMailboxSettingInfo(new NXPMailboxSettingListenerJNISupport(23));
        awaitCalls(3);
        assertEquals("NXPMailboxSettingListenerJNISupport.OnResult 23 {\"result\":{\"keepDays\":30,\"maxMailCount\":100},\"errorCode\":"
                + NXToyErrorCode.SUCCESS.getCode() + ",\"errorText\":\"\",\"errorDetail\":\"\",\"requestTag\":0}", calls.get(2));
    }

    @Test
    public void aBridgeThatIsFreedFinalizesItsPointerUnlessItWasOneShot() throws InterruptedException {
        // This bridge is never referenced, so the collector may free it at once.
        new NXPBannerListenerJNISupport(31);
        NXPListenerJNISupport oneShot = new NXPListenerJNISupport(32, 0);
        oneShot.setIsNeedFree(true);
        oneShot.onResult(new com.callalin.core.requestpostman.result.NXToyResult());
        // Dropping the last reference leaves the one-shot bridge to the collector too.
        oneShot = null;
        // Collection is never guaranteed on one call, so the loop retries every 20 ms for up to 10
        // s.
        for (long end = System.currentTimeMillis() + 10000; !calls.contains("NXPBannerListenerJNISupport.Finalize 31") && System.currentTimeMillis() < end; Thread.sleep(20)) {
            System.gc();
            System.runFinalization();
            // Unlike awaitCalls, this keeps the Finalize calls, since those are what the test
            // checks.
            calls.addAll(EnginePlugin.takeCalls());
        }
        assertTrue(calls.toString(), calls.contains("NXPBannerListenerJNISupport.Finalize 31"));
        assertTrue(calls.toString(), calls.stream().anyMatch(call -> call.startsWith("NXPListenerJNISupport.OnResult 32 0 {")));
        // The one-shot bridge that gave its result reports no Finalize.
        assertTrue(calls.toString(), !calls.contains("NXPListenerJNISupport.Finalize 32"));
    }
}
