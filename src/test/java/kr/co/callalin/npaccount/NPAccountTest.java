package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.standin.ToyRoutes;
import com.callalin.test.Accounts;
import com.callalin.test.Await;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult;

@RunWith(RobolectricTestRunner.class)
public class NPAccountTest {

    private ActivityController<ExampleGameActivity> game;

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    @Test
    public void theFacadeAnswersFromTheSessionAndTheServer() {
        // The no-argument form only returns an existing instance; none exists before the game
        // creates one.
        assertNull(NPAccount.getInstance());
        Activity activity = (game = ExampleHost.startGame()).get();
        NPAccount account = NPAccount.getInstance(activity);
        // The no-argument form then returns the same instance the activity form made.
        assertSame(account, NPAccount.getInstance());
        assertSame(activity, account.getActivity());
        assertEquals(NXToyLoginType.LoginTypeNotLogined.getValue(), account.getLoginType());

        List<NXToyResult> results = new ArrayList<>();
        // Signed out, the answer comes at once, without the server.
        account.getUserInfo(results::add);
        // Read without waiting, because a signed-out call answers at once.
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), results.get(0).errorCode);

        ToyRoutes.User user = Accounts.signIn();
        // Accounts.signIn gives a guest login.
        assertEquals(NPAccount.LoginTypeGuest, account.getLoginType());
        account.getUserInfo(results::add);
        Await.until("the user info", () -> results.size() == 2);
        NXToyUserInfoResult info = (NXToyUserInfoResult) results.get(1);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), info.errorCode);
        assertEquals(user.npsn, info.result.npsn);
        assertEquals("Player " + user.npsn, info.result.name);
    }
}
