package kr.co.callalin.android.sns;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.standin.SignInRoutes;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.nxcom.ui.NPGetNexonSNDialog;
import kr.co.callalin.android.sns.nxnet.NPNexonNet;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;

/**
 * The membership providers: NX.com signs in in its dialog at the game server, NX.net through its
 * OAuth page and API, and the member-SN screen answers the member SN of the account picked on
 * the login select view.
 */
@RunWith(RobolectricTestRunner.class)
public class MembershipSignInTest {

    private ActivityController<ExampleGameActivity> game;
    private Activity activity;

    @Before
    public void setUp() {
        game = ExampleHost.startGame();
        activity = game.get();
    }

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    private NPAuthPlugin provider(NXToyLoginType type) {
        return NXPProviderManager.getInstance().getProvider(type.getValue());
    }

    /**
     * Waits until a fragment with the tag is added, since dialogs are shown asynchronously, then
     * returns its Dialog. A fragment under the tag that is not a DialogFragment fails the cast.
     */
    public static Dialog dialog(Activity activity, String tag) {
        Await.until(tag, () -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** A click of the user (after the debounce of the previous one). */
    public static void click(View view) {
        // Idling a second first lets the previous click's debounce pass; a click inside it would
        // be dropped.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        // Running the posted work here means the click's effects are visible when this returns.
        shadowOf(getMainLooper()).idle();
    }

    /** The user signs in in the membership's ID and password dialog. */
    public static void signIn(Dialog dialog, String id, String password) {
        ((NXInputEditView) dialog.findViewById(R.id.etIdInput)).setText(id);
        ((NXInputEditView) dialog.findViewById(R.id.etPasswordInput)).setText(password);
        click(dialog.findViewById(R.id.nplogin_login_btn));
    }

    /**
     * Reads the second child of the password field, which holds its error text; the cast depends
     * on that child order.
     */
    private static String passwordMessage(Dialog dialog) {
        return ((TextView) ((ViewGroup) dialog.findViewById(R.id.etPasswordInput)).getChildAt(1)).getText().toString();
    }

    @Test
    public void nxComSignsInInItsDialogAfterAWrongPassword() {
        StandInAccounts.Account member = StandInAccounts.NXCOM.add("Member", "member@example.com", "right-password");
        NPAuthPlugin nxCom = provider(NXToyLoginType.LoginTypeNXCom);

        SignInProvidersTest.Answer login = new SignInProvidersTest.Answer();
        nxCom.login(activity, login);
        Dialog dialog = dialog(activity, "NPNXComLoginDialog");
        signIn(dialog, "member@example.com", "wrong-password");
        // A wrong password shows the server's error code in parentheses under the password. It
        // leaves the sign-in open for another try, so the listener has no answer yet.
        Await.until("the wrong password's message", () -> passwordMessage(dialog).contains("(" + NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode() + ")"));
        assertNull(login.code);

        signIn(dialog, "member@example.com", "right-password");
        login.await("the sign-in");
        assertEquals(0, (int) login.code);
        // The login answer carries the toy result as JSON under KEY_TOY_RESULT.
        NXToyLoginResult result = NXJsonUtil.fromObject(login.data.getString(NPAuthPlugin.KEY_TOY_RESULT), NXToyLoginResult.class);
        assertEquals(SignInRoutes.userOf(NXToyLoginType.LoginTypeNXCom.getValue(), member).npsn, result.result.npSN);
        assertEquals(0, result.result.loginResultType);
        assertTrue(nxCom.isConnected());

        // The next dialog offers the last ID; signing out keeps it.
        nxCom.logout(activity, null);
        assertFalse(nxCom.isConnected());
        // A fresh listener: the first one has already been answered.
        nxCom.login(activity, new SignInProvidersTest.Answer());
        // Idling shows the new dialog before its ID field is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("member@example.com", ((NXInputEditView) dialog(activity, "NPNXComLoginDialog").findViewById(R.id.etIdInput)).getText());
    }

    @Test
    public void nxComDialogClosedIsTheLoginCanceledError() {
        SignInProvidersTest.Answer login = new SignInProvidersTest.Answer();
        provider(NXToyLoginType.LoginTypeNXCom).login(activity, login);
        click(dialog(activity, "NPNXComLoginDialog").findViewById(R.id.closeBtn));
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), (int) login.await("the cancel").code);
        NXToyLoginResult result = NXJsonUtil.fromObject(login.data.getString(NPAuthPlugin.KEY_TOY_RESULT), NXToyLoginResult.class);
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), result.errorCode);
    }

    private NPNexonNet nxNetOfTheGame() {
        SignInRoutes.addNXNetProduct("game-product", "product-secret", "nxnet-example://signed-in");
        NPNexonNet nxNet = (NPNexonNet) provider(NXToyLoginType.LoginTypeNXNet);
        Map<String, String> info = new HashMap<>();
        info.put(NPNexonNet.CODE_PREF_KEY_PRODUCT_ID, "game-product");
        info.put(NPNexonNet.CODE_PREF_KEY_SECRET_KEY, "product-secret");
        info.put(NPNexonNet.CODE_PREF_KEY_REDIRECT_URI, "nxnet-example://signed-in");
        nxNet.setNXNetInfo(info);
        return nxNet;
    }

    private static WebView pageOf(Dialog dialog) {
        return (WebView) ((FrameLayout) dialog.findViewById(R.id.webViewContainer)).getChildAt(0);
    }

    @Test
    public void nxNetSignsInOnItsPageAndRefreshesItsExpiredToken() {
        NPNexonNet nxNet = nxNetOfTheGame();
        StandInAccounts.Account user = StandInAccounts.NXNET.add("Net User", "net@example.com");
        // A lifetime of 0 makes the token expire at once, so the profile call below must refresh
        // it.
        SignInRoutes.setNXNetTokenLifetime(0);

        SignInProvidersTest.Answer login = new SignInProvidersTest.Answer();
        nxNet.login(activity, login);
        WebPages.answer(pageOf(ShadowDialog.getLatestDialog()), "account=" + user.id);
        login.await("the sign-in");
        assertEquals(0, (int) login.code);
        // The NX.net ID is the member number written as a decimal string.
        assertEquals(String.valueOf(SignInRoutes.memberNumber(user)), login.data.getString(NPAuthPlugin.KEY_ID));
        String token = login.data.getString(NPAuthPlugin.KEY_ACCESSTOKEN);
        assertEquals(user, StandInAccounts.NXNET.accountOfToken(token));
        assertTrue(nxNet.isConnected());

        // The token has expired: the profile call refreshes it first.
        SignInProvidersTest.Answer profile = new SignInProvidersTest.Answer();
        nxNet.getUserInfo(activity, profile);
        assertEquals("Net User", profile.await("the profile").data.getString(NPAuthPlugin.KEY_NAME));
        SignInProvidersTest.Answer current = new SignInProvidersTest.Answer();
        nxNet.getAccessToken(activity, current);
        String refreshed = current.await("the token").data.getString(NPAuthPlugin.KEY_ACCESSTOKEN);
        assertNotEquals(token, refreshed);
        assertEquals(user, StandInAccounts.NXNET.accountOfToken(refreshed));

        SignInProvidersTest.Answer logout = new SignInProvidersTest.Answer();
        nxNet.logout(activity, logout);
        logout.await("the sign-out");
        assertFalse(nxNet.isConnected());
        // Signing out revokes the refreshed token as well, not only the first one.
        assertNull(StandInAccounts.NXNET.accountOfToken(refreshed));
    }

    @Test
    public void nxNetNeedsTheGamesProductAndItsClosedPageIsACancel() {
        // The provider has no product info in this test, so login fails before any page opens.
        SignInProvidersTest.Answer unset = new SignInProvidersTest.Answer();
        provider(NXToyLoginType.LoginTypeNXNet).login(activity, unset);
        assertEquals(NXToyErrorCode.NXNET_INVALID_CLIENTID_OR_SECRET_KEY.getCode(), (int) unset.await("the missing product").code);

        SignInProvidersTest.Answer login = new SignInProvidersTest.Answer();
        nxNetOfTheGame().login(activity, login);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.closeBtn));
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), (int) login.await("the cancel").code);
    }

    /** The member-SN screen's answer. */
    private static final class MemberSN implements NPGetNexonSNDialog.NXPGetNexonSNListener {
        NXToyNexonSNResult result;
        NXPProviderAuthenticationInfo info;
        Integer failure;

        @Override
        public void onSuccess(NXToyNexonSNResult nexonSNResult, NXPProviderAuthenticationInfo providerAuthInfo) {
            result = nexonSNResult;
            info = providerAuthInfo;
        }

        @Override
        public void onFailure(int errorCode, String message) {
            failure = errorCode;
        }
    }

    private Dialog showMemberSNScreen(boolean nativeSignIn, MemberSN answer) {
        // The listener is set before showing, so no answer of the screen can be missed.
        NPGetNexonSNDialog screen = NPGetNexonSNDialog.newInstance(activity, null, null, nativeSignIn, NXToyLoginType.LoginTypeNotLogined.getValue());
        screen.setResultListener(answer);
        screen.showDialog(activity, NPGetNexonSNDialog.TAG);
        return dialog(activity, NPGetNexonSNDialog.TAG);
    }

    /** The login select view's button of the login type. */
    private static View loginButton(Dialog screen, NXToyLoginType type) {
        // Each login button is tagged with its login type's value.
        return ((ViewGroup) screen.findViewById(R.id.midContainer)).findViewWithTag(type.getValue());
    }

    @Test
    public void memberSNScreenSignsInTheMemberPickedOnTheLoginSelectView() {
        StandInAccounts.Account member = StandInAccounts.NXCOM.add("Member", "member@example.com", "right-password");
        MemberSN answer = new MemberSN();
        Dialog screen = showMemberSNScreen(true, answer);
        assertEquals(activity.getString(R.string.nplogin_login), ((TextView) screen.findViewById(R.id.tvLoginTitleArea)).getText().toString());

        click(loginButton(screen, NXToyLoginType.LoginTypeNXCom));
        // The member-SN screen's own NX.com dialog has a different tag from the provider's
        // NPNXComLoginDialog.
        signIn(dialog(activity, "NXPNXComSignInDialog"), member.id, "right-password");
        Await.until("the member SN", () -> answer.result != null);
        assertEquals(SignInRoutes.memberNumber(member), answer.result.result.nexonSN);
        assertEquals(String.valueOf(SignInRoutes.memberNumber(member)), answer.result.result.nexonSNString);
        assertEquals(member.id, answer.info.getId());
        // The screen removes itself after answering.
        assertNull(activity.getFragmentManager().findFragmentByTag(NPGetNexonSNDialog.TAG));
    }

    @Test
    public void memberSNScreenSignsInWithAnotherServiceOnTheMembershipsPageOrIsClosed() {
        StandInAccounts.Account naver = StandInAccounts.NAVER.add("Naver User", "naver@example.com");
        MemberSN answer = new MemberSN();
        Dialog screen = showMemberSNScreen(false, answer);

        click(loginButton(screen, NXToyLoginType.LoginTypeNaver));
        WebView page = WebPages.webView(activity, "NPDialogBase");
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/nxcom/tpa/naver"));
        WebPages.answer(page, "account=" + naver.id);
        Await.until("the member SN", () -> answer.result != null);
        assertEquals(SignInRoutes.memberNumber(naver), answer.result.result.nexonSN);
        // A sign-in through another service on the membership's page answers no provider
        // authentication info.
        assertNull(answer.info);

        MemberSN closed = new MemberSN();
        click(showMemberSNScreen(true, closed).findViewById(R.id.closeBtn));
        // There is no wait here: the close is answered while click idles the looper. A null
        // failure would fail the unboxing.
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), (int) closed.failure);
    }

    @Test
    public void nxComDialogsGoogleAndNaverButtonsSignInWithThoseServicesOnTheMembershipsPage() {
        for (NXToyLoginType type : new NXToyLoginType[]{NXToyLoginType.LoginTypeNaver, NXToyLoginType.LoginTypeGoogle}) {
            String service = provider(type).getServiceName();
            StandInAccounts.Account account = StandInAccounts.of(service).add("User", "user@example.com");
            List<NXToyResult> results = new ArrayList<>();
            // Changing to the NX.com account opens its ID and password dialog; every result of the
            // change is collected.
            NPAccount.getInstance(activity).changeAccount(activity, NXToyLoginType.LoginTypeNXCom.getValue(), results::add);
            View buttons = dialog(activity, "NPNXComLoginDialog").findViewById(R.id.bottomContainer);
            assertEquals(View.VISIBLE, buttons.getVisibility());
            click(buttons.findViewWithTag(type.getValue()));
            WebView page = WebPages.webView(activity, "NXPNXComLoginByTPADialog");
            assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/nxcom/tpa/" + service));
            WebPages.answer(page, "account=" + account.id);
            Await.until("the sign-in", () -> !results.isEmpty());
            assertEquals(0, results.get(0).errorCode);
            // Signing in with another service still ends in the NX.com session of that account.
            assertEquals(SignInRoutes.userOf(NXToyLoginType.LoginTypeNXCom.getValue(), account).npsn, NXToySessionManager.getInstance().getSession().getNpsn());
        }
    }
}
