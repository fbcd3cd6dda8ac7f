package kr.co.callalin.npaccount.sns;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.standin.SignInRoutes;
import com.callalin.standin.StandInAccounts;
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

import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeMembershipResult;
import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeOffersResult;

@RunWith(RobolectricTestRunner.class)
public class NXPTwitchPrimeManagerTest {

    private ActivityController<ExampleGameActivity> game;

    @Before
    public void setUp() {
        game = ExampleHost.startGame();
        // Each test runs with a newly signed-in user.
        SignIn.newUser();
    }

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    @Test
    public void offersMembershipAndRewardAnswerFromTheServer() {
        // The offer is registered under the game's id, so both the offer list and the reward
        // claims below find offer-1.
        SignInRoutes.addTwitchOffer("examplegame-amazon-game", "offer-1", "Prime chest");
        StandInAccounts.Account account = StandInAccounts.AMAZON.add("Prime User", "prime@example.com");
        // The account is a Prime member before it is picked, so the check reports isPrimeMember.
        SignInRoutes.setPrimeMember(account);
        NXPTwitchPrimeManager manager = NXPTwitchPrimeManager.getInstance();

        AtomicReference<NXPToyTwitchPrimeOffersResult> offers = new AtomicReference<>();
        manager.getTwitchPrimeOffers(offers::set);
        Await.until("the offers", () -> offers.get() != null);
        assertEquals("offer-1", offers.get().result.offers.get(0).offerId);

        // Verifying connects Amazon: the user signs in there and comes back to the game.
        StandInAccounts.AMAZON.pick(account);
        AtomicReference<NXPToyTwitchPrimeMembershipResult> membership = new AtomicReference<>();
        manager.verifyTwitchPrimeMembership(game.get(), membership::set);
        // Idling launches the Amazon sign-in. Pausing and resuming the game then acts as the user
        // coming back, and that ends the check.
        shadowOf(getMainLooper()).idle();
        game.pause().resume();
        Await.until("the membership", () -> membership.get() != null);
        assertEquals(0, membership.get().errorCode);
        assertTrue(membership.get().result.isPrimeMember);

        AtomicReference<NXToyResult> reward = new AtomicReference<>();
        // The claim is recorded against the account verified above.
        manager.notifyTwitchPrimeReward(game.get(), "offer-1", reward::set);
        Await.until("the reward", () -> reward.get() != null);
        assertEquals(0, reward.get().errorCode);
        assertTrue(SignInRoutes.rewardClaimed(account, "offer-1"));

        // A reward is claimed once.
        AtomicReference<NXToyResult> again = new AtomicReference<>();
        manager.notifyTwitchPrimeReward(game.get(), "offer-1", again::set);
        Await.until("the second claim", () -> again.get() != null);
        assertEquals(NXToyErrorCode.INVALID_ARGS.getCode(), again.get().errorCode);

        // An offer that is not one of the game's is no reward.
        AtomicReference<NXToyResult> unknown = new AtomicReference<>();
        manager.notifyTwitchPrimeReward(game.get(), "offer-9", unknown::set);
        Await.until("the unknown offer's claim", () -> unknown.get() != null);
        assertEquals(NXToyErrorCode.INVALID_ARGS.getCode(), unknown.get().errorCode);
    }

    @Test
    public void aCancelledAmazonSignInEndsTheMembershipCheck() {
        AtomicReference<NXPToyTwitchPrimeMembershipResult> membership = new AtomicReference<>();
        // No Amazon account was picked, so coming back to the game ends the check as a cancel.
        NXPTwitchPrimeManager.getInstance().verifyTwitchPrimeMembership(game.get(), membership::set);
        shadowOf(getMainLooper()).idle();
        game.pause().resume();
        Await.until("the membership", () -> membership.get() != null);
        assertEquals(NXToyErrorCode.AMAZON_LOGIN_CANCELED.getCode(), membership.get().errorCode);
    }
}
