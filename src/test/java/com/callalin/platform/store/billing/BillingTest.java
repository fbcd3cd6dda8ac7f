package com.callalin.platform.store.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.model.BillingDiscount;
import com.callalin.platform.store.billing.model.BillingPeriod;
import com.callalin.platform.store.internal.LoadingProgressBar;
import com.callalin.standin.StandInMarket;
import com.callalin.test.Await;
import com.callalin.test.SdkReset;
import com.callalin.test.SignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The store's jobs from the game's Activity, for a signed-in user, with the Play market's
 * stand-in: init and products, purchase, restore and finish, the purchasable-item check, and the
 * order's branches.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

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

    private void initializeStore() {
        AtomicReference<Object> done = new AtomicReference<>();
        NexonStore.initialize(game.get(), error -> done.set(error == null ? "ok" : error));
        Await.until("store initialized", () -> done.get() != null);
        assertEquals("ok", done.get());
    }

    private Transaction pay(String productId) {
        AtomicReference<Transaction> paid = new AtomicReference<>();
        Billing.requestPayment(new PaymentInfo(productId, npsn), game.get(), paid::set);
        Await.until("payment of " + productId, () -> paid.get() != null);
        return paid.get();
    }

    private List<Transaction> restore() {
        AtomicReference<List<Transaction>> restored = new AtomicReference<>();
        Billing.restore(game.get(), new RestoreInfo(npsn), true, restored::set);
        Await.until("restore", () -> restored.get() != null);
        return restored.get();
    }

    private Transaction finish(String stampToken) {
        AtomicReference<Transaction> finished = new AtomicReference<>();
        Billing.finish(stampToken, finished::set);
        Await.until("finish", () -> finished.get() != null);
        return finished.get();
    }

    @Test
    public void theStoreStartsWithTheManifestsClientIdAndListsTheMarketsProducts() {
        initializeStore();
        assertEquals("examplestoreclient", NexonStore.getClientId());
        assertEquals("gps", NexonStore.getMarketType());

        AtomicReference<List<Product>> listed = new AtomicReference<>();
        Billing.requestProducts(Arrays.asList("gem_100", "vip_monthly", "no_such_product"), (products, error) -> {
            assertNull(error);
            listed.set(products);
        });
        Await.until("products", () -> listed.get() != null);

        List<Product> products = listed.get();
        assertEquals(3, products.size());
        assertEquals("gem_100", products.get(0).getProductId());
        assertTrue(products.get(0).isValid());
        assertEquals(990000, products.get(0).getPriceAmountMicros());
        assertEquals("USD", products.get(0).getPriceCurrencyCode());
        assertNull(products.get(0).getSubscriptionPeriod());

        Product subscription = products.get(1);
        assertEquals(1, subscription.getSubscriptionPeriod().numberOfPeriods);
        assertEquals(BillingPeriod.Unit.Month, subscription.getSubscriptionPeriod().unit);
        Map<BillingDiscount.Mode, BillingDiscount> introductory = subscription.getSubscriptionIntroductory();
        assertEquals(7, introductory.get(BillingDiscount.Mode.FreeTrial).period.numberOfPeriods);

        // An id the market does not sell comes back not fetched.
        assertEquals("no_such_product", products.get(2).getProductId());
        assertFalse(products.get(2).isValid());
    }

    @Test
    public void theSpinnerShownFromTheEngineThreadAndDismissedOnTheMainThreadIsGone() throws InterruptedException {
        Thread engine = new Thread(() -> LoadingProgressBar.show(game.get()));
        engine.start();
        engine.join();
        LoadingProgressBar.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPaidPurchaseWalksTheOrderToPaymentCompletedAndIsConsumed() {
        initializeStore();
        StandInMarket.PLAY.payNext(StandInMarket.Outcome.PAID);

        Transaction transaction = pay("gem_100");

        assertNull(transaction.getError());
        assertEquals(Transaction.State.PaymentCompleted, transaction.getState());
        assertNotNull(transaction.getStampId());
        assertNotNull(transaction.getStampToken());
        assertEquals(Transaction.ProductType.INAPP, transaction.getProductType());
        // The vendor's purchase is consumed once the server has the stamp paid.
        assertTrue(StandInMarket.PLAY.owned("inapp").isEmpty());
    }

    @Test
    public void anUnpaidPurchaseIsCancelledAtTheVendorAndThenOnTheServer() {
        initializeStore();

        Transaction transaction = pay("gem_100");

        // Canceled only follows the server's cancel of the stamp; a failed cancel gives Failed.
        assertEquals(Transaction.State.Canceled, transaction.getState());
        assertEquals(Constants.ErrorCode.BillingVendorPurchaseUserCancel.getValue(), transaction.getError().getCode());
        assertNull(transaction.getStampToken());
    }

    @Test
    public void aReceiptTheServerCannotVerifyFailsTheOrderAndIsConsumedAtTheVendor() {
        initializeStore();
        StandInMarket.PLAY.payNext(StandInMarket.Outcome.VOIDED);

        Transaction transaction = pay("gem_100");

        assertEquals(Transaction.State.Failed, transaction.getState());
        assertEquals(Constants.ErrorCode.PurchaseCanceled.getValue(), transaction.getError().getCode());
        assertNull(transaction.getStampToken());
        Await.until("forced consume", () -> StandInMarket.PLAY.owned("inapp").isEmpty());
    }

    @Test
    public void aPaidStampNotFinishedIsRestoredUntilTheGameFinishesIt() {
        initializeStore();
        StandInMarket.PLAY.payNext(StandInMarket.Outcome.PAID);
        Transaction paid = pay("gem_500");

        List<Transaction> restored = restore();
        assertEquals(1, restored.size());
        Transaction delivery = restored.get(0);
        assertEquals(Transaction.State.PaymentCompleted, delivery.getState());
        assertEquals(paid.getStampId(), delivery.getStampId());
        assertEquals("gem_500", delivery.getProductId());
        assertEquals(paid.getStampToken(), delivery.getStampToken());

        Transaction finished = finish(delivery.getStampToken());
        assertNull(finished.getError());
        assertEquals(Transaction.State.Finished, finished.getState());
        assertEquals(paid.getStampId(), finished.getStampId());

        // A finished stamp is not restored, and finishes only once.
        assertTrue(restore().isEmpty());
        assertEquals(Constants.ErrorCode.InvalidTransactionFlow.getValue(), finish(delivery.getStampToken()).getError().getCode());
        assertEquals(Constants.ErrorCode.BillingParameterInvalidError.getValue(), finish("").getError().getCode());
    }

    @Test
    public void aPurchaseMadeOutsideTheAppIsAnnouncedAndRestoredAsAPromotion() {
        initializeStore();
        AtomicReference<String> announced = new AtomicReference<>();
        OutOfAppPurchasesProcessor.getInstance().setCallback(() -> announced.set("updated"));

        StandInMarket.PLAY.purchaseOutOfApp("gem_100");
        Await.until("out-of-app purchase announced", () -> announced.get() != null);

        List<Transaction> restored = restore();
        assertEquals(1, restored.size());
        assertEquals("gem_100", restored.get(0).getProductId());
        assertEquals(Transaction.State.PaymentCompleted, restored.get(0).getState());
        assertTrue(StandInMarket.PLAY.owned("inapp").isEmpty());
    }

    @Test
    public void anItemWithALimitIsNoLongerPurchasableOnceBought() {
        String clientId = "examplestoreclient";
        assertTrue(checkPurchasable(clientId, "gem_500").isPurchasable());

        initializeStore();
        StandInMarket.PLAY.payNext(StandInMarket.Outcome.PAID);
        assertEquals(Transaction.State.PaymentCompleted, pay("gem_500").getState());

        StoreItem item = checkPurchasable(clientId, "gem_500");
        assertEquals("gem_500", item.getItemCode());
        assertFalse(item.isPurchasable());
        // The server refuses a second order of it.
        StandInMarket.PLAY.payNext(StandInMarket.Outcome.PAID);
        Transaction again = pay("gem_500");
        assertEquals(Transaction.State.Failed, again.getState());
        assertEquals(Constants.ErrorCode.ExceedLimitPurchase.getValue(), again.getError().getCode());

        AtomicReference<Error> unknown = new AtomicReference<>();
        Billing.checkPurchasableItem(clientId, npsn, "no_such_item", (storeItem, error) -> unknown.set(error));
        Await.until("unknown item", () -> unknown.get() != null);
        assertEquals(Constants.ErrorCode.NotFoundLimitCondition.getValue(), unknown.get().getCode());
    }

    private StoreItem checkPurchasable(String clientId, String itemCode) {
        AtomicReference<StoreItem> checked = new AtomicReference<>();
        Billing.checkPurchasableItem(clientId, npsn, itemCode, (item, error) -> {
            assertNull(error);
            checked.set(item);
        });
        Await.until("purchasable check", () -> checked.get() != null);
        return checked.get();
    }
}
