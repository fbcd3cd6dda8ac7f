package kr.co.callalin.npaccount.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.standin.StandInAccounts;
import com.callalin.test.Await;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXToyGpgLoginResult;

@RunWith(RobolectricTestRunner.class)
public class NXPGameCenterManagerTest {

    private ActivityController<ExampleGameActivity> game;

    @Before
    public void setUp() {
        game = ExampleHost.startGame();
    }

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    @Test
    public void connectSignsThePickedPlayerInAndAnswersTheirServerCode() {
        StandInAccounts.Account player = StandInAccounts.PLAY_GAMES.add("Player One", "one@example.com");
        // The picked account is the one the sign-in screen answers with. Its id and token are
        // checked against the result below.
        StandInAccounts.PLAY_GAMES.pick(player);
        AtomicReference<NXToyResult> answer = new AtomicReference<>();

        NXPGameCenterManager.getInstance().connect(game.get(), answer::set);
        // The sign-in screen is launched after connect returns, so wait for its request before
        // answering it.
        Await.until("the sign-in screen", () -> org.robolectric.Shadows.shadowOf(game.get()).getLastIntentSenderRequest() != null);
        ExampleHost.answerSignInScreen(game.get());
        Await.until("the connection", () -> answer.get() != null);

        NXToyGpgLoginResult result = (NXToyGpgLoginResult) answer.get();
        assertEquals(0, result.errorCode);
        assertEquals(player.id, result.result.playerId);
        // The result's authCode is a server code that leads back to the picked account.
        assertEquals(player, StandInAccounts.PLAY_GAMES.accountOfToken(result.result.authCode));
        assertTrue(NXPGameCenterManager.getInstance().isConnected());

        AtomicReference<NXToyResult> disconnected = new AtomicReference<>();
        NXPGameCenterManager.getInstance().disconnect(disconnected::set);
        // Disconnect answers before returning, so its result is read without waiting.
        assertEquals(0, disconnected.get().errorCode);
        assertFalse(NXPGameCenterManager.getInstance().isConnected());
    }

    @Test
    public void aCancelledSignInScreenAnswersTheUserCancel() {
        AtomicReference<NXToyResult> answer = new AtomicReference<>();

        // No account was picked in this test, so answering the screen counts as a cancel.
        NXPGameCenterManager.getInstance().connect(game.get(), answer::set);
        Await.until("the sign-in screen", () -> org.robolectric.Shadows.shadowOf(game.get()).getLastIntentSenderRequest() != null);
        ExampleHost.answerSignInScreen(game.get());
        Await.until("the answer", () -> answer.get() != null);

        // 90201 is the code this cancel is expected to answer with. The manager must not count as
        // connected afterwards.
        assertEquals(90201, answer.get().errorCode);
        assertFalse(NXPGameCenterManager.getInstance().isConnected());
    }
}
