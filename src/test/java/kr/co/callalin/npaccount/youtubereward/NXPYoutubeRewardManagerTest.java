package kr.co.callalin.npaccount.youtubereward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.npaccount.R;
import com.callalin.standin.AccountRoutes;
import com.callalin.standin.SignInRoutes;
import com.callalin.standin.StandInAccounts;
import com.callalin.standin.StandInMarket;
import com.callalin.standin.ToyRoutes;
import com.callalin.test.Accounts;
import com.callalin.test.Await;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.billing.NXPBilling;
import kr.co.callalin.npaccount.billing.NXPRestoreInfo;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.npaccount.youtubereward.result.NXPGetGooglePlayerInfoResult;

/**
 * The YouTube reward event: the game server's event and its Play Games link (stand-in), from the
 * game's start-up and its billing.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPYoutubeRewardManagerTest {

    /**
     * A fresh game Activity per test, started before sign-in and stopped first in tearDown.
     */
    private ActivityController<ExampleGameActivity> game;
    private ToyRoutes.User user;

    @Before
    public void setUp() {
        game = ExampleHost.startGame();
        user = Accounts.signIn();
        AccountRoutes.account(user).agreedTerms.addAll(Arrays.asList(1, 2));
        AccountRoutes.account(user).consignment = 1;
    }

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        // NXPService is named by its class-name string and NXPBilling through its class. Both
        // finalizers run after the game stops and before SdkReset.afterTest.
        SdkReset.runFinalizer("kr.co.callalin.npaccount.services.NXPService");
        SdkReset.runFinalizer(NXPBilling.class.getName());
        SdkReset.afterTest();
    }

    /**
     * Dialogs appear asynchronously. Clicking before the latest dialog is showing and holds the
     * button would reach null or an older dialog.
     */
    private static void press(int button) {
        Await.until("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(button) != null);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void atStartUpThePlayerLinksTheirPlayGamesPlayerForTheEventAndCanUnlinkIt() {
        // With the event set, the first start-up shows the event's dialog before it answers.
        AccountRoutes.setYoutubeRewardEvent("1");
        StandInAccounts.Account player = StandInAccounts.PLAY_GAMES.add("Player One", "one@example.com");
        StandInAccounts.PLAY_GAMES.pick(player);
        List<NXToyResult> entered = new ArrayList<>();
        NXPService.getInstance().enterToy(game.get(), entered::add);

        // The event's dialog: the player takes part and signs in to Play Games.
        press(R.id.alert_btn_positive);
        // The Play Games sign-in is launched through an IntentSender, so it can only be answered
        // once that request exists.
        Await.until("the sign-in screen", () -> Shadows.shadowOf(game.get()).getLastIntentSenderRequest() != null);
        ExampleHost.answerSignInScreen(game.get());
        // Its code is exchanged for a token, with which the server links the player.
        Await.until("the link", () -> player.id.equals(SignInRoutes.linkedPlayer(user.npsn)));
        // The second positive button closes the link's dialog. The start-up answers only after
        // that.
        press(R.id.alert_btn_positive);
        Await.until("the start-up's answer", () -> !entered.isEmpty());
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), entered.get(0).errorCode);

        AtomicReference<NXPGetGooglePlayerInfoResult> info = new AtomicReference<>();
        NXPYoutubeRewardManager.getInstance().getGooglePlayerInfo(info::set);
        Await.until("the player info", () -> info.get() != null);
        assertEquals(player.id, info.get().result.playerId);
        assertEquals("Player One", info.get().result.displayName);

        AtomicReference<NXToyResult> unlinked = new AtomicReference<>();
        // The unlink names the player and the game's package. Success also clears the server-side
        // link checked below.
        NXPYoutubeRewardManager.getInstance().unlinkGooglePlayGame(player.id, game.get().getPackageName(), unlinked::set);
        Await.until("the unlink", () -> unlinked.get() != null);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), unlinked.get().errorCode);
        assertNull(SignInRoutes.linkedPlayer(user.npsn));

        // The dialog was shown its one time: the next start-up goes on without it.
        NXPService.getInstance().enterToy(game.get(), entered::add);
        // `entered` keeps the first answer, so the second start-up's answer is index 1. It arrives
        // with no button pressed.
        Await.until("the start-up's answer", () -> entered.size() == 2);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), entered.get(1).errorCode);
    }

    @Test
    public void theEventsProductsAreLeftOutOfTheMarketsPurchasesThatBillingRestores() {
        // Only gem_500 is the event's product for this package. Both products are bought outside
        // the app, and the restore must return gem_100 alone.
        SignInRoutes.addYoutubeEvent(game.get().getPackageName(), Arrays.asList("gem_500"));
        StandInMarket.PLAY.purchaseOutOfApp("gem_500");
        StandInMarket.PLAY.purchaseOutOfApp("gem_100");

        AtomicReference<NXToyResult> restored = new AtomicReference<>();
        NXPBilling.getInstance().restoreInSerialTask(game.get(), new NXPRestoreInfo(), false, restored::set);
        Await.until("restore", () -> restored.get() != null);

        NXToyBillingResult result = (NXToyBillingResult) restored.get();
        assertEquals(1, result.result.billingTransactions.size());
        assertEquals("gem_100", result.result.billingTransactions.get(0).productId);
    }
}
