package com.callalin.platform.store.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.example.ExampleConfig;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.VendorSubscriptionInterface;
import com.callalin.standin.SessionPushServer;
import com.callalin.standin.StandInMarket;
import com.callalin.standin.StandInServer;
import com.callalin.test.Await;
import com.callalin.test.SdkReset;
import com.callalin.test.SignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The market vendors the config's store type picks, each through its own billing library
 * (stand-ins): purchase screens that answer through the game's onActivityResult, and the Play
 * market's own pages.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorsTest {

    /**
     * The game is started before each test and stopped after it, so no vendor or store state
     * outlives a test.
     */
    private ActivityController<ExampleGameActivity> game;
    private String npsn;

    @Before
    public void setUp() {
        game = ExampleHost.startGame();
        npsn = String.valueOf(SignIn.newUser());
    }

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    /** The game is sold in another market (the config's store type). */
    private static void soldIn(final String storeType) {
        NXPApplicationConfigManager.getInstance().setApplicationConfig(new ExampleConfig(StandInServer.start().url(), SessionPushServer.startOnce().url()) {
            @Override
            public String getStoreType() {
                return storeType;
            }
        });
    }

    private void initializeStore() {
        // Holds "ok" or the error, so null means the store has not answered yet. A failure then
        // shows the error itself in the assertEquals below.
        AtomicReference<Object> done = new AtomicReference<>();
        NexonStore.initialize("examplestoreclient", game.get(), error -> done.set(error == null ? "ok" : error));
        Await.until("store initialized", () -> done.get() != null);
        assertEquals("ok", done.get());
    }

    /** A payment whose market screen the host answers (paid only when the test set it). */
    private Transaction payThroughMarketScreen(String productId) {
        AtomicReference<Transaction> paid = new AtomicReference<>();
        // Read before the request. A screen started through an IntentSender is only noticed once
        // the last request differs from this one.
        Object lastScreen = shadowOf(game.get()).getLastIntentSenderRequest();
        Billing.requestPayment(new PaymentInfo(productId, npsn), game.get(), paid::set);
        // The market screen may open either as an activity for result or as an IntentSender
        // request, so either one ends the wait.
        Await.until("market screen opened", () -> shadowOf(game.get()).peekNextStartedActivityForResult() != null
                || shadowOf(game.get()).getLastIntentSenderRequest() != lastScreen);
        ExampleHost.answerMarketScreen(game.get());
        Await.until("payment of " + productId, () -> paid.get() != null);
        return paid.get();
    }

    @Test
    public void oneStoreGetsItsKeyFromTheStoreServerAndItsPurchaseScreenAnswersThroughTheGame() {
        soldIn("one");
        initializeStore();
        assertEquals("one", NexonStore.getMarketType());

        // payNext sets only the next screen's outcome. The second payment below has none, so it
        // ends Canceled with the user-cancel code.
        StandInMarket.ONE.payNext(StandInMarket.Outcome.PAID);
        Transaction paid = payThroughMarketScreen("gem_100");
        assertNull(paid.getError());
        assertEquals(Transaction.State.PaymentCompleted, paid.getState());
        // Consumption runs after the payment callback, so it is awaited rather than asserted at
        // once.
        Await.until("consumed", () -> StandInMarket.ONE.owned("inapp").isEmpty());

        Transaction cancelled = payThroughMarketScreen("gem_100");
        assertEquals(Transaction.State.Canceled, cancelled.getState());
        assertEquals(Constants.ErrorCode.BillingVendorPurchaseUserCancel.getValue(), cancelled.getError().getCode());
    }

    @Test
    public void theLegacyPlayBillingBuysThroughTheMarketsBillingService() {
        soldIn("google_legacy");
        initializeStore();

        // Unpaid, paid, unpaid: each market screen answers its own purchase.
        assertEquals(Transaction.State.Canceled, payThroughMarketScreen("gem_100").getState());
        // Only the middle purchase is set to pay. The first and last have no outcome set and come
        // back Canceled.
        StandInMarket.PLAY.payNext(StandInMarket.Outcome.PAID);
        Transaction paid = payThroughMarketScreen("gem_100");
        assertNull(paid.getError());
        assertEquals(Transaction.State.PaymentCompleted, paid.getState());
        Await.until("consumed", () -> StandInMarket.PLAY.owned("inapp").isEmpty());
        assertEquals(Transaction.State.Canceled, payThroughMarketScreen("gem_100").getState());
    }

    @Test
    public void thePlayMarketOpensItsSubscriptionAndPaymentMethodPages() {
        initializeStore();
        VendorSubscriptionInterface vendor = (VendorSubscriptionInterface) VendorHolder.get();

        vendor.openSubscriptionManagement(game.get(), "vip_monthly");
        Intent subscription = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, subscription.getAction());
        // The sku in the URL is the product id passed to openSubscriptionManagement.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=vip_monthly&package=com.callalin.npaccount", subscription.getDataString());

        vendor.openPaymentMethodsManagement(game.get());
        assertEquals("https://play.google.com/store/paymentmethods", shadowOf(game.get()).getNextStartedActivity().getDataString());
        assertTrue(VendorHolder.getType() == VendorHolder.VendorType.GOOGLE);
    }
}
