package kr.co.callalin.android.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.webkit.WebView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.standin.StandInAccounts;
import com.callalin.test.Await;
import com.callalin.test.SdkReset;
import com.callalin.test.WebPages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import kr.co.callalin.npaccount.auth.NXPProviderManager;

/**
 * Each provider of the registry signs the user in through its service's (stand-in) sign-in and
 * answers its Bundle; a cancelled sign-in comes back as the provider's error.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInProvidersTest {

    private ActivityController<ExampleGameActivity> game;

    /** A provider's answer. */
    static final class Answer implements NPAuthListener {
        Integer code;
        Bundle data;

        @Override
        public void onResult(int code, String message, Bundle data) {
            this.code = code;
            this.data = data;
        }

        Answer await(String what) {
            Await.until(what, () -> code != null);
            return this;
        }
    }

    @Before
    public void setUp() {
        game = ExampleHost.startGame();
    }

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    private NPAuthPlugin provider(NXToyLoginType type) {
        return NXPProviderManager.getInstance().getProvider(type.getValue());
    }

    /** The user comes back to the game from the service's sign-in (a browser over the game). */
    private void returnToGame() {
        game.pause().resume();
    }

    @Test
    public void amazonSignsInThePickedAccountAndAnswersItsProfile() {
        StandInAccounts.Account account = StandInAccounts.AMAZON.add("Amazon User", "amazon@example.com");
        StandInAccounts.AMAZON.pick(account);
        NPAuthPlugin amazon = provider(NXToyLoginType.LoginTypeAmazon);

        Answer login = new Answer();
        amazon.login(game.get(), login);
        shadowOf(getMainLooper()).idle();
        returnToGame();
        login.await("the sign-in");
        assertEquals(0, (int) login.code);
        String token = login.data.getString(NPAuthPlugin.KEY_ACCESSTOKEN);
        assertEquals(account, StandInAccounts.AMAZON.accountOfToken(token));
        assertTrue(amazon.isConnected());

        Answer user = new Answer();
        amazon.getUserInfo(game.get(), user);
        user.await("the profile");
        assertEquals(account.id, user.data.getString(NPAuthPlugin.KEY_ID));
        assertEquals("amazon@example.com", user.data.getString(NPAuthPlugin.KEY_EMAIL));

        Answer logout = new Answer();
        amazon.logout(game.get(), logout);
        logout.await("the sign-out");
        assertFalse(amazon.isConnected());
        assertEquals(null, StandInAccounts.AMAZON.accountOfToken(token));
    }

    @Test
    public void amazonCancelledSignInIsTheLoginCanceledError() {
        Answer login = new Answer();
        provider(NXToyLoginType.LoginTypeAmazon).login(game.get(), login);
        shadowOf(getMainLooper()).idle();
        returnToGame();
        assertEquals(NXToyErrorCode.AMAZON_LOGIN_CANCELED.getCode(), (int) login.await("the cancel").code);
    }

    @Test
    public void naverSignsInThePickedAccountWithABearerToken() {
        StandInAccounts.Account account = StandInAccounts.NAVER.add("Naver User", "naver@example.com");
        StandInAccounts.NAVER.pick(account);
        NPAuthPlugin naver = provider(NXToyLoginType.LoginTypeNaver);
        assertTrue(naver == provider(NXToyLoginType.LoginTypeNaverChannel));

        Answer login = new Answer();
        naver.login(game.get(), login);
        login.await("the sign-in");
        assertEquals(0, (int) login.code);
        assertEquals(account.id, login.data.getString(NPAuthPlugin.KEY_ID));

        Answer token = new Answer();
        naver.getAccessToken(game.get(), token);
        token.await("the token");
        String bearer = token.data.getString(NPAuthPlugin.KEY_ACCESSTOKEN);
        assertTrue(bearer.startsWith("Bearer "));
        assertEquals(account, StandInAccounts.NAVER.accountOfToken(bearer.substring("Bearer ".length())));

        StandInAccounts.NAVER.pick(null);
        Answer logout = new Answer();
        naver.logout(game.get(), logout);
        logout.await("the sign-out");
        assertFalse(naver.isConnected());
    }

    @Test
    public void naverCancelledSignInIsTheUserCanceledError() {
        Answer login = new Answer();
        provider(NXToyLoginType.LoginTypeNaver).login(game.get(), login);
        assertEquals(NXToyErrorCode.NAVERCHN_LOGIN_USER_CANCELED.getCode(), (int) login.await("the cancel").code);
    }

    @Test
    public void lineSignsInThroughItsSignInScreenAndAnswersTheProfile() {
        StandInAccounts.Account account = StandInAccounts.LINE.add("Line User", "line@example.com");
        StandInAccounts.LINE.pick(account);
        NPAuthPlugin line = provider(NXToyLoginType.LoginTypeLine);

        Answer login = new Answer();
        line.login(game.get(), login);
        Await.until("the sign-in screen", () -> shadowOf(game.get()).peekNextStartedActivityForResult() != null);
        ExampleHost.answerSignInScreen(game.get());
        login.await("the sign-in");
        assertEquals(0, (int) login.code);
        assertEquals(account.id, login.data.getString(NPAuthPlugin.KEY_ID));
        assertEquals("line@example.com", login.data.getString(NPAuthPlugin.KEY_EMAIL));

        Answer user = new Answer();
        line.getUserInfo(game.get(), user);
        user.await("the profile");
        assertEquals("Line User", user.data.getString(NPAuthPlugin.KEY_NAME));
    }

    @Test
    public void lineCancelledSignInIsTheUserCanceledError() {
        Answer login = new Answer();
        provider(NXToyLoginType.LoginTypeLine).login(game.get(), login);
        Await.until("the sign-in screen", () -> shadowOf(game.get()).peekNextStartedActivityForResult() != null);
        ExampleHost.answerSignInScreen(game.get());
        assertEquals(NXToyErrorCode.LINE_LOGIN_USER_CANCELED.getCode(), (int) login.await("the cancel").code);
    }

    @Test
    public void appleSignsInOnItsWebPageAndKeepsTheIdToken() {
        StandInAccounts.Account account = StandInAccounts.APPLE.add("Apple User", "apple@example.com");
        NPAuthPlugin apple = provider(NXToyLoginType.LoginTypeApple);

        Answer login = new Answer();
        apple.login(game.get(), login);
        WebView page = WebPages.webView(game.get(), "NXPWebDialog");
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/bolt/page/appleid/login/examplegameclient.nx?bundleid="));
        WebPages.answer(page, "account=" + account.id);
        login.await("the sign-in");
        assertEquals(0, (int) login.code);
        assertEquals(account.id, login.data.getString(NPAuthPlugin.KEY_ID));
        assertEquals("apple@example.com", login.data.getString(NPAuthPlugin.KEY_EMAIL));

        Answer token = new Answer();
        apple.getAccessToken(game.get(), token);
        assertEquals(login.data.getString(NPAuthPlugin.KEY_ACCESSTOKEN), token.await("the token").data.getString(NPAuthPlugin.KEY_ACCESSTOKEN));
        apple.logout(game.get(), null);
        assertFalse(apple.isConnected());
    }

    @Test
    public void appleCancelledOnItsPageIsTheUserCanceledError() {
        Answer login = new Answer();
        provider(NXToyLoginType.LoginTypeApple).login(game.get(), login);
        WebPages.answer(WebPages.webView(game.get(), "NXPWebDialog"), "cancel=1");
        assertEquals(NXToyErrorCode.APPLE_AUTH_USER_CANCELED.getCode(), (int) login.await("the cancel").code);
    }

    @Test
    public void japanSignsInOnItsLoginPageWithTheMemberSN() {
        StandInAccounts.Account member = StandInAccounts.JAPAN.add("Japan Member", "member@example.jp");
        NPAuthPlugin japan = provider(NXToyLoginType.LoginTypeNXJapan);

        Answer login = new Answer();
        japan.login(game.get(), login);
        WebPages.answer(WebPages.webView(game.get(), "NXPWebDialog"), "account=" + member.id);
        assertEquals(0, (int) login.await("the sign-in").code);
        assertEquals(member.id, login.data.getString(NPAuthPlugin.KEY_ID));
        assertEquals("member@example.jp", login.data.getString(NPAuthPlugin.KEY_EMAIL));

        Answer user = new Answer();
        japan.getUserInfo(game.get(), user);
        assertEquals(member.id, user.await("the user").data.getString(NPAuthPlugin.KEY_ID));
    }

    @Test
    public void aJapanMemberWithoutAnEmailSignsIn() {
        StandInAccounts.Account member = StandInAccounts.JAPAN.add("Japan Member", "");
        Answer login = new Answer();
        provider(NXToyLoginType.LoginTypeNXJapan).login(game.get(), login);
        WebPages.answer(WebPages.webView(game.get(), "NXPWebDialog"), "account=" + member.id);
        assertEquals(0, (int) login.await("the sign-in").code);
        assertEquals(member.id + "|", login.data.getString(NPAuthPlugin.KEY_ID) + "|" + login.data.getString(NPAuthPlugin.KEY_EMAIL));
    }

    @Test
    public void japanLoginPageClosedIsTheUserCancel() {
        Answer login = new Answer();
        provider(NXToyLoginType.LoginTypeNXJapan).login(game.get(), login);
        WebPages.answer(WebPages.webView(game.get(), "NXPWebDialog"), "cancel=1");
        assertEquals(NPAuthPlugin.CODE_USER_CANCEL, (int) login.await("the cancel").code);
    }
}
