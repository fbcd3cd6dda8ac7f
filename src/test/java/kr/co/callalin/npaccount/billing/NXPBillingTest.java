package kr.co.callalin.npaccount.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.OutOfAppPurchasesProcessor;
import com.callalin.platform.store.billing.vendor.VendorHolder;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXToyBillingCheckPurchasableItemResult;
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;

/**
 * The billing jobs a game calls on NXPBilling, from the game's Activity, signed in as a user of
 * the game server (stand-in), with the Play market's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPBillingTest {

    private ActivityController<ExampleGameActivity> game;
    private NXPBilling billing;

    @Before
    public void setUp() throws ReflectiveOperationException {
        game = ExampleHost.startGame();
        billing = NXPBilling.getInstance();
        // The singleton outlives earlier tests: it registers with the out-of-app processor once,
        // when it is made, as in one process.
        Field callback = NXPBilling.class.getDeclaredField("outOfAppPurchasesCallback");
        callback.setAccessible(true);
        // getDeclaredField throws NoSuchFieldException if the field in NXPBilling is renamed.
        OutOfAppPurchasesProcessor.getInstance().setCallback((OutOfAppPurchasesProcessor.OutOfAppPurchasesCallback) callback.get(billing));
    }

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.runFinalizer(NXPBilling.class.getName());
        SdkReset.afterTest();
    }

    /**
     * Runs a payment through the serial queue and waits for its answer; even a failed payment
     * answers an NXToyBillingResult.
     */
    private NXToyBillingResult pay(String productId) {
        AtomicReference<NXToyResult> paid = new AtomicReference<>();
        billing.paymentInSerialTask(game.get(), new NXPPaymentInfo(productId), paid::set);
        Await.until("payment", () -> paid.get() != null);
        return (NXToyBillingResult) paid.get();
    }

    private NXToyBillingResult restore() {
        AtomicReference<NXToyResult> restored = new AtomicReference<>();
        billing.restoreInSerialTask(game.get(), new NXPRestoreInfo(), false, restored::set);
        Await.until("restore", () -> restored.get() != null);
        return (NXToyBillingResult) restored.get();
    }

    @Test
    public void productsAreTheMarketsWithSubscriptionTerms() {
        SignIn.newUser();
        AtomicReference<NXToyResult> listed = new AtomicReference<>();
        // Products answer in the requested order, so index 2 is the unknown id, still listed but
        // with valid 0.
        billing.requestProductsInSerialTask(game.get(), Arrays.asList("gem_100", "vip_monthly", "no_such_product"), listed::set);
        Await.until("products", () -> listed.get() != null);

        NXToyRequestProductsResult result = (NXToyRequestProductsResult) listed.get();
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), result.errorCode);
        assertEquals(NXToyRequestTag.BillingRequestProduct.getValue(), result.requestTag);
        List<NXToyBillingProduct> products = result.result.products;
        assertEquals(1, products.get(0).valid);
        assertEquals("$0.99", products.get(0).localizedPrice);
        assertEquals("Month", products.get(1).subscriptionPeriod.unit);
        assertEquals(7, products.get(1).subscriptionIntroductory.freeTrial.period.numberOfPeriods);
        assertEquals(0, products.get(2).valid);
    }

    @Test
    public void aPaymentCompletesWhenPaidIsCancelledWhenNotAndNeedsASignedInUser() {
        // Signed out, the payment answers TOYSERVER_AUTH_NOT_VALID.
        NXToyBillingResult signedOut = pay("gem_100");
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), signedOut.errorCode);

        SignIn.newUser();
        // Sets the outcome of the next purchase; the later pay without it comes back as a user
        // cancel.
        StandInMarket.PLAY.payNext(StandInMarket.Outcome.PAID);
        NXToyBillingResult paid = pay("gem_100");
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), paid.errorCode);
        assertEquals(NXToyRequestTag.BillingPayment.getValue(), paid.requestTag);
        NXToyBillingTransaction transaction = paid.result.billingTransactions.get(0);
        assertEquals(NXToyBillingTransaction.State.PaymentCompleted, transaction.state);
        assertEquals(NXToyBillingTransaction.Type.INAPP, transaction.type);
        assertNotNull(transaction.stampToken);

        NXToyBillingResult unpaid = pay("gem_100");
        assertEquals(Constants.ErrorCode.BillingVendorPurchaseUserCancel.getValue(), unpaid.errorCode);
        assertEquals(NXToyBillingTransaction.State.Canceled, unpaid.result.billingTransactions.get(0).state);
    }

    @Test
    public void aServerlessGameRestoresWhatItHasNotDeliveredAndFinishesIt() {
        SignIn.newUser();
        StandInMarket.PLAY.payNext(StandInMarket.Outcome.PAID);
        // The stamp token names this purchase through restore and finish.
        String stampToken = pay("gem_500").result.billingTransactions.get(0).stampToken;

        NXToyBillingResult restored = restore();
        assertEquals(NXToyRequestTag.BillingRestore.getValue(), restored.requestTag);
        // Restore lists the paid purchase that has not been finished yet.
        assertEquals(stampToken, restored.result.billingTransactions.get(0).stampToken);

        AtomicReference<NXToyResult> finished = new AtomicReference<>();
        billing.finishForServerless(stampToken, finished::set);
        Await.until("finish", () -> finished.get() != null);
        NXToyBillingResult finish = (NXToyBillingResult) finished.get();
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), finish.errorCode);
        assertEquals(NXToyRequestTag.BillingFinish.getValue(), finish.requestTag);
        assertEquals(NXToyBillingTransaction.State.Finished, finish.result.billingTransactions.get(0).state);

        // Once finished, the purchase no longer shows up in a restore.
        assertTrue(restore().result.billingTransactions.isEmpty());
    }

    @Test
    public void theStoreServerTellsWhetherAnItemIsStillPurchasable() {
        AtomicReference<NXToyBillingCheckPurchasableItemResult> signedOut = new AtomicReference<>();
        billing.checkPurchasableItem("gem_500", signedOut::set);
        // Read without waiting, because a signed-out check answers at once.
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), signedOut.get().errorCode);

        SignIn.newUser();
        AtomicReference<NXToyBillingCheckPurchasableItemResult> checked = new AtomicReference<>();
        // The padded id is trimmed: the answer names "gem_500".
        billing.checkPurchasableItem("  gem_500 ", checked::set);
        Await.until("check", () -> checked.get() != null);
        assertEquals("gem_500", checked.get().result.item.itemCode);
        assertTrue(checked.get().result.item.isPurchasable);
    }

    @Test
    public void subscriptionPagesOpenAndOutOfAppPurchasesReachTheObserver() {
        SignIn.newUser();
        List<String> updates = new ArrayList<>();
        billing.setOutOfAppPurchaseObserver(game.get(), () -> updates.add("updated"));
        // The market purchase below is made only once the store vendor is ready.
        Await.until("store initialized", () -> VendorHolder.get().isReadyVendor());

        StandInMarket.PLAY.purchaseOutOfApp("gem_100");
        Await.until("observer told", () -> !updates.isEmpty());
        // The out-of-app purchase is then listed by restore like one made in the game.
        assertEquals("gem_100", restore().result.billingTransactions.get(0).productId);

        // With null as the second argument, the general subscriptions page opens.
        billing.openSubscriptionManagement(game.get(), null);
        assertEquals("https://play.google.com/store/account/subscriptions", shadowOf(game.get()).getNextStartedActivity().getDataString());
        billing.openPaymentMethodsManagement(game.get());
        assertEquals("https://play.google.com/store/paymentmethods", shadowOf(game.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void theSerialQueueGoesOnAfterAFailedPayment() {
        SignIn.newUser();
        List<String> order = Collections.synchronizedList(new ArrayList<>());
        // A payment for an unknown product fails with BillingVendorItemUnavailableError; the
        // queued product request after it must still be answered.
        billing.paymentInSerialTask(game.get(), new NXPPaymentInfo("no_such_product"), result -> order.add("payment " + result.errorCode));
        billing.requestProductsInSerialTask(game.get(), Collections.singletonList("gem_100"), result -> order.add("products " + result.errorCode));
        Await.until("both answered", () -> order.size() == 2);

        // The answers keep queue order: the failed payment first, then the products.
        assertEquals("payment " + Constants.ErrorCode.BillingVendorItemUnavailableError.getValue(), order.get(0));
        assertEquals("products 0", order.get(1));
    }
}
