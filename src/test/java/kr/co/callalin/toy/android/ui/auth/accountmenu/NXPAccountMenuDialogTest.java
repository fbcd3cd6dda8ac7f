package kr.co.callalin.toy.android.ui.auth.accountmenu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static kr.co.callalin.android.sns.MembershipSignInTest.click;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.npaccount.R;
import com.callalin.standin.AccountRoutes;
import com.callalin.standin.KakaoRoutes;
import com.callalin.standin.SignInRoutes;
import com.callalin.standin.StandInAccounts;
import com.callalin.test.Await;
import com.callalin.test.SdkReset;
import com.callalin.test.SignIn;
import com.callalin.test.WebPages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import kr.co.callalin.android.sns.MembershipSignInTest;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.npaccount.sns.NXPKakaoSocialManager;

/**
 * The account menu from the game's Activity: it shows how the user is signed in, changes the
 * account through NPAccount.changeAccount (a pending withdrawal is recovered on the way), and
 * moves the account to another device with the code this one shows. Each service signs in through
 * the menu's button, or changeAccount where the menu has none; a member with an OTP passes it.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPAccountMenuDialogTest {

    private final List<NXToyResult> results = new ArrayList<>();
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
        SdkReset.runFinalizer("kr.co.callalin.npaccount.services.NXPService");
        SdkReset.afterTest();
    }

    private Dialog showMenu() {
        NXPAccountMenuDialog menu = NXPAccountMenuDialog.newInstance(activity,
                new ArrayList<>(Arrays.asList(NXToyLoginType.LoginTypeNXCom.getValue(), NXToyLoginType.LoginTypeNaver.getValue(), NXToyLoginType.LoginTypeGameCenter.getValue(),
                        NXToyLoginType.LoginTypeApple.getValue(), NXToyLoginType.LoginTypeGuest.getValue(), NXToyLoginType.LoginTypeGoogle.getValue())), results::add);
        menu.showDialog(activity, NXPAccountMenuDialog.TAG);
        shadowOf(getMainLooper()).idle();
        Await.until("the first screen", () -> menu.getDialog().findViewById(R.id.account_menu_desc) != null);
        return menu.getDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** On the change screen, the button of the login type. */
    private static void changeTo(Dialog menu, NXToyLoginType type) {
        click(menu.findViewById(R.id.account_menu_etc_link_account_btn));
        click(((ViewGroup) menu.findViewById(R.id.account_menu_login_icon)).findViewWithTag(type.getValue()));
    }

    @Test
    public void menuShowsTheLoginAndChangesTheAccountThroughNPAccount() {
        SignIn.newUser();
        NXToySessionManager.getInstance().getSession().setEmailId("player@example.com");
        StandInAccounts.Account naver = StandInAccounts.NAVER.add("Naver User", "naver@example.com");
        StandInAccounts.NAVER.pick(naver);

        Dialog menu = showMenu();
        assertEquals("Signed in with the game account player@example.com.", text(menu, R.id.account_menu_desc));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.account_menu_etc).getVisibility());
        assertEquals("Change account", text(menu, R.id.account_menu_etc_link_account_btn));

        changeTo(menu, NXToyLoginType.LoginTypeNaver);
        Await.until("the success message", () -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_positive) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_positive));
        assertEquals(1, results.size());
        NXToyLoginResult result = (NXToyLoginResult) results.get(0);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), result.errorCode);
        assertEquals(2, result.result.loginResultType);
        NXToySession session = NXToySessionManager.getInstance().getSession();
        assertEquals(SignInRoutes.userOf(NXToyLoginType.LoginTypeNaver.getValue(), naver).npsn, session.getNpsn());
        assertEquals(NXToyLoginType.LoginTypeNaver.getValue(), session.getType());
        assertEquals("naver@example.com", session.getEmailId());
    }

    @Test
    public void changingToAnAccountBeingDeletedRecoversIt() {
        SignIn.newUser();
        StandInAccounts.Account naver = StandInAccounts.NAVER.add("Naver User", "naver@example.com");
        StandInAccounts.NAVER.pick(naver);
        SignInRoutes.withdraw(NXToyLoginType.LoginTypeNaver.getValue(), naver, 86400);

        changeTo(showMenu(), NXToyLoginType.LoginTypeNaver);
        Await.until("the success message", () -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_positive) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_positive));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), results.get(0).errorCode);
        assertEquals(SignInRoutes.userOf(NXToyLoginType.LoginTypeNaver.getValue(), naver).npsn, NXToySessionManager.getInstance().getSession().getNpsn());
        assertNull(NXToySessionManager.getInstance().getSession().getPendingAuthInfo());
    }

    @Test
    public void closingTheMenuIsAUserCancel() {
        SignIn.newUser();
        click(showMenu().findViewById(R.id.closeBtn));
        assertEquals(NXToyErrorCode.USER_CANCEL.getCode(), results.get(0).errorCode);
        assertEquals(NXToyRequestTag.ShowAccountMenu.getValue(), results.get(0).requestTag);
        assertNull(activity.getFragmentManager().findFragmentByTag(NXPAccountMenuDialog.TAG));
    }

    /** A new Play Games player signs in with changeAccount on this device: the player's id. */
    private String playGamesUser() {
        SignIn.newUser();
        StandInAccounts.Account player = StandInAccounts.PLAY_GAMES.add("Player", "player@example.com");
        StandInAccounts.PLAY_GAMES.signOut();
        assertSignedIn(NXToyLoginType.LoginTypeGameCenter, player.id, changeAccount(NXToyLoginType.LoginTypeGameCenter, () -> signInScreen(StandInAccounts.PLAY_GAMES).accept(player)));
        return player.id;
    }

    @Test
    public void anotherDeviceTakesTheAccountWithTheCodeThisOneShows() {
        playGamesUser();
        long firstDevice = NXToySessionManager.getInstance().getSession().getNpsn();
        Dialog menu = showMenu();
        click(menu.findViewById(R.id.account_menu_link_other_device_btn));
        click(menu.findViewById(R.id.account_menu_select_link_other_device_code_btn));
        Await.until("the code", () -> text(menu, R.id.account_menu_receive_code_link_other_device).length() == 19);
        String code = text(menu, R.id.account_menu_receive_code_link_other_device).replace(" ", "");
        click(menu.findViewById(R.id.closeBtn));

        // The other device, signed in with its own Play Games player, types the code.
        String otherPlayer = playGamesUser();
        results.clear();
        Dialog other = showMenu();
        click(other.findViewById(R.id.account_menu_link_other_device_btn));
        click(other.findViewById(R.id.account_menu_select_receive_code_link_other_device_btn));
        int[] boxes = {R.id.account_menu_link_code1, R.id.account_menu_link_code2, R.id.account_menu_link_code3, R.id.account_menu_link_code4};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) other.findViewById(boxes[i])).setText(i == 0 ? "ZZZZ" : code.substring(4 * i, 4 * i + 4));
        }
        click(other.findViewById(R.id.account_menu_link_other_device_code_btn));
        Await.until("the wrong code's message", () -> other.findViewById(R.id.account_menu_link_other_device_error_code).getVisibility() == View.VISIBLE);

        ((EditText) other.findViewById(boxes[0])).setText(code.substring(0, 4));
        click(other.findViewById(R.id.account_menu_link_other_device_code_btn));
        Await.until("the question", () -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_positive) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_positive));
        Await.until("the move", () -> !results.isEmpty());
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), results.get(0).errorCode);
        assertEquals(firstDevice, NXToySessionManager.getInstance().getSession().getNpsn());
        assertEquals(otherPlayer, SignInRoutes.linkedPlayer(firstDevice));
    }

    @Test
    public void aPlayGamesUsersChangeAccountButtonOpensTheChangeScreen() {
        playGamesUser();
        Dialog menu = showMenu();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.account_menu_gcid).getVisibility());
        assertNull(menu.findViewById(R.id.account_menu_login_icon));
        click(menu.findViewById(R.id.account_menu_gcid_link_account_btn));
        assertNotNull(menu.findViewById(R.id.account_menu_login_icon));
    }

    @Test
    public void aMemberSignedInElsewhereIsSignedInHereWhenResolved() {
        SignIn.newUser();
        StandInAccounts.Account member = StandInAccounts.NXCOM.add("Member", "member@example.com", "right-password");
        SignInRoutes.signInElsewhere(NXToyLoginType.LoginTypeNXCom.getValue(), member);
        NPAccount account = NPAccount.getInstance(activity);

        account.changeAccount(activity, NXToyLoginType.LoginTypeNXCom.getValue(), results::add);
        MembershipSignInTest.signIn(MembershipSignInTest.dialog(activity, "NPNXComLoginDialog"), "member@example.com", "right-password");
        Await.until("the sign-in", () -> !results.isEmpty());
        assertEquals(NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode(), results.get(0).errorCode);
        assertNotNull(NXToySessionManager.getInstance().getSession().getPendingAuthInfo());

        account.resolveAlreadyLoginedUser(activity, true, results::add);
        Await.until("the resolved sign-in", () -> results.size() == 2);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), results.get(1).errorCode);
        NXToySession session = NXToySessionManager.getInstance().getSession();
        assertEquals(SignInRoutes.userOf(NXToyLoginType.LoginTypeNXCom.getValue(), member).npsn, session.getNpsn());
        assertEquals(NXToyLoginType.LoginTypeNXCom.getValue(), session.getType());
        assertTrue(session.getPendingAuthInfo() == null);
    }

    /** A change with the menu's button of the type; the step works the service's screen. */
    private NXToyResult changeWithMenu(NXToyLoginType type, Runnable screen) {
        results.clear();
        changeTo(showMenu(), type);
        screen.run();
        Await.until("the success message", () -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_positive) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_positive));
        return results.get(0);
    }

    /** A change through NPAccount.changeAccount; the step works the service's screen. */
    private NXToyResult changeAccount(NXToyLoginType type, Runnable screen) {
        results.clear();
        NPAccount.getInstance(activity).changeAccount(activity, type.getValue(), results::add);
        screen.run();
        Await.until("the answer", () -> !results.isEmpty());
        return results.get(0);
    }

    /** The change answered 0 and signed in the game server's user of the account (a Play Games player: kept). */
    private static long assertSignedIn(NXToyLoginType type, String accountId, NXToyResult result) {
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), result.errorCode);
        NXToySession session = NXToySessionManager.getInstance().getSession();
        assertEquals(SignInRoutes.userOf(type.getValue(), accountId).npsn, session.getNpsn());
        assertEquals(type.getValue(), session.getType());
        if (type == NXToyLoginType.LoginTypeGameCenter) {
            assertEquals(accountId, session.getGcId());
        }
        return session.getNpsn();
    }

    /**
     * Two accounts of the service, each picked on its screen, sign in one after the other as their
     * own users (through the menu's button where it shows one); then a cancelled screen answers
     * the cancel code.
     */
    private void signsInTwoAccountsThenCancels(NXToyLoginType type, boolean menu, StandInAccounts service,
                                               Consumer<StandInAccounts.Account> screen, int cancelCode) {
        Set<Long> users = new HashSet<>();
        for (String name : new String[]{"one", "two"}) {
            SignIn.newUser();
            StandInAccounts.Account account = service.add(name, name + "@example.com");
            service.signOut();
            NXToyResult result = menu ? changeWithMenu(type, () -> screen.accept(account)) : changeAccount(type, () -> screen.accept(account));
            users.add(assertSignedIn(type, account.id, result));
        }
        assertEquals(2, users.size());
        service.signOut();
        assertEquals(cancelCode, changeAccount(type, () -> screen.accept(null)).errorCode);
    }

    /** The user picks the account (none: cancels) on the service's sign-in screen. */
    private Consumer<StandInAccounts.Account> signInScreen(StandInAccounts service) {
        return account -> {
            service.pick(account);
            shadowOf(getMainLooper()).idle();
            ExampleHost.answerSignInScreen(activity);
        };
    }

    /** The user signs in with the account (none: cancels) on the service's web page. */
    private Consumer<StandInAccounts.Account> webPage() {
        return account -> WebPages.answer(WebPages.webView(activity, "NXPWebDialog"), account == null ? "cancel=1" : "account=" + account.id);
    }

    @Test
    public void playGamesSignsInWithTheMenusButton() {
        signsInTwoAccountsThenCancels(NXToyLoginType.LoginTypeGameCenter, true, StandInAccounts.PLAY_GAMES,
                signInScreen(StandInAccounts.PLAY_GAMES), NPAuthPlugin.CODE_USER_CANCEL);
    }

    @Test
    public void googleSignsInWithTheMenusButton() {
        signsInTwoAccountsThenCancels(NXToyLoginType.LoginTypeGoogle, true, StandInAccounts.GOOGLE,
                signInScreen(StandInAccounts.GOOGLE), NXToyErrorCode.GOOGLE_LOGIN_USER_CANCEL.getCode());
    }

    @Test
    public void appleSignsInWithTheMenusButton() {
        signsInTwoAccountsThenCancels(NXToyLoginType.LoginTypeApple, true, StandInAccounts.APPLE, webPage(), NXToyErrorCode.APPLE_AUTH_USER_CANCELED.getCode());
    }

    @Test
    public void japanMembershipSignsInThroughChangeAccount() {
        signsInTwoAccountsThenCancels(NXToyLoginType.LoginTypeNXJapan, false, StandInAccounts.JAPAN, webPage(), NPAuthPlugin.CODE_USER_CANCEL);
    }

    @Test
    public void amazonSignsInThroughChangeAccountWithTheIdOfItsProfile() {
        signsInTwoAccountsThenCancels(NXToyLoginType.LoginTypeAmazon, false, StandInAccounts.AMAZON, account -> {
            StandInAccounts.AMAZON.pick(account);
            shadowOf(getMainLooper()).idle();
            game.pause().resume();
        }, NXToyErrorCode.AMAZON_LOGIN_CANCELED.getCode());
    }

    @Test
    public void kakaoSignsInThroughChangeAccount() {
        SignIn.newUser();
        NXPKakaoSocialManager.getInstance().startKakao(activity);
        NPAuthPlugin kakao = NXPProviderManager.getInstance().getKakaoProvider();
        Set<Long> users = new HashSet<>();
        for (KakaoRoutes.Account account : Arrays.asList(KakaoRoutes.addAccount("Ann"), KakaoRoutes.addAccount("Ben"), null)) {
            AtomicBoolean signedOut = new AtomicBoolean();
            kakao.logout(activity, (code, message, data) -> signedOut.set(true));
            Await.until("the sign-out", signedOut::get);
            KakaoRoutes.signInKakaoTalk(account);
            NXToyResult result = changeAccount(NXToyLoginType.LoginTypeKakao, () -> {});
            if (account == null) {
                assertEquals(NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode(), result.errorCode);
            } else {
                users.add(assertSignedIn(NXToyLoginType.LoginTypeKakao, account.playerId, result));
            }
        }
        assertEquals(2, users.size());
    }

    @Test
    public void guestSignsInAsThisDevicesGuestWithTheMenusButton() {
        long first = SignIn.newUser();
        String device = NXToyCommonPreferenceController.getInstance().getUUID();
        long guest = assertSignedIn(NXToyLoginType.LoginTypeGuest, device, changeWithMenu(NXToyLoginType.LoginTypeGuest, () -> {}));
        assertNotEquals(first, guest);

        // Another device (another install) has its own guest.
        SignIn.newUser();
        NXToyCommonPreferenceController.getInstance().setUUID("another-install");
        assertNotEquals(guest, assertSignedIn(NXToyLoginType.LoginTypeGuest, "another-install", changeWithMenu(NXToyLoginType.LoginTypeGuest, () -> {})));
    }

    @Test
    public void aMemberWithAnOtpIsAskedForItBeforeTheSignInCompletes() {
        StandInAccounts.Account member = StandInAccounts.NXCOM.add("Member", "member@example.com", "right-password");
        SignInRoutes.setOtp(NXToyLoginType.LoginTypeNXCom.getValue(), member.id, SignInRoutes.memberNumber(member), 1, "246810");
        AccountRoutes.service().addProperty("useNexonOTP", 1);
        AccountRoutes.service().addProperty("useTPA", 1);
        // The game starts signed out: the service (which uses the OTP) loads.
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), enterToy().errorCode);

        NPAccount.getInstance(activity).changeAccount(activity, NXToyLoginType.LoginTypeNXCom.getValue(), results::add);
        MembershipSignInTest.signIn(MembershipSignInTest.dialog(activity, "NXPNXComSignInDialog"), member.id, "right-password");
        MembershipSignInTest.dialog(activity, "NXPWebDialog");
        WebView otpPage = WebPages.webView(activity, "NXPWebDialog");
        WebPages.answer(otpPage, "code=135790");
        assertTrue(results.isEmpty());
        // The game starts again meanwhile: the member is asked for the OTP.
        assertEquals(NXToyErrorCode.NEED_OTP_AUTHENTICATION.getCode(), enterToy().errorCode);

        WebPages.answer(otpPage, "code=246810");
        Await.until("the sign-in", () -> !results.isEmpty());
        assertSignedIn(NXToyLoginType.LoginTypeNXCom, member.id, results.get(0));
    }

    @Test
    public void theOtpIsAskedOfAMemberWhoTypesHerEmailAndNotOfAMemberWithoutOne() {
        StandInAccounts.Account member = StandInAccounts.NXCOM.add("Member", "member@example.com", "right-password");
        StandInAccounts.Account other = StandInAccounts.NXCOM.add("Other", "other@example.com", "other-password");
        SignInRoutes.setOtp(NXToyLoginType.LoginTypeNXCom.getValue(), member.id, SignInRoutes.memberNumber(member), 1, "246810");
        AccountRoutes.service().addProperty("useNexonOTP", 1);
        AccountRoutes.service().addProperty("useTPA", 1);
        enterToy();

        // Without an OTP the sign-in completes with no page to answer; the sign-in dialog shows no other-service buttons.
        assertSignedIn(NXToyLoginType.LoginTypeNXCom, other.id, changeAccount(NXToyLoginType.LoginTypeNXCom, () -> {
            Dialog dialog = MembershipSignInTest.dialog(activity, "NXPNXComSignInDialog");
            assertEquals(View.GONE, dialog.findViewById(R.id.bottomContainer).getVisibility());
            MembershipSignInTest.signIn(dialog, "other@example.com", "other-password");
        }));
        assertSignedIn(NXToyLoginType.LoginTypeNXCom, member.id, changeAccount(NXToyLoginType.LoginTypeNXCom, () -> {
            MembershipSignInTest.signIn(MembershipSignInTest.dialog(activity, "NXPNXComSignInDialog"), "member@example.com", "right-password");
            MembershipSignInTest.dialog(activity, "NXPWebDialog");
            WebPages.answer(WebPages.webView(activity, "NXPWebDialog"), "code=246810");
        }));
    }

    private NXToyResult enterToy() {
        List<NXToyResult> started = new ArrayList<>();
        NXPService.getInstance().enterToy(activity, started::add);
        Await.until("the start", () -> !started.isEmpty());
        return started.get(0);
    }
}
