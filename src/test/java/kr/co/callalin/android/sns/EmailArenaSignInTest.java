package kr.co.callalin.android.sns;

import static kr.co.callalin.android.sns.MembershipSignInTest.click;
import static kr.co.callalin.android.sns.MembershipSignInTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.npaccount.R;
import com.callalin.standin.MemberAccountRoutes;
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
import java.util.List;

import kr.co.callalin.android.sns.email.ui.NPEmailLoginDialog;
import kr.co.callalin.android.sns.nxarena.NXPArena;
import kr.co.callalin.android.sns.nxarena.ui.NXPArenaAccountDialog;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;

/**
 * The email and arena sign-ins, from the account menu's buttons and NPAccount.changeAccount: their
 * dialogs sign in (or up) at the game server's accounts, which then signs in its user of the
 * account; the password reset mail, the arena's reset with the mailed code and its password
 * change.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailArenaSignInTest {

    private static final NXToyLoginType EMAIL = NXToyLoginType.LoginTypeEmail;
    private static final NXToyLoginType ARENA = NXToyLoginType.LoginTypeNXArena;

    /**
     * Every answer from the menu and from changeAccount lands here. assertSignedIn takes them from
     * the front, so each sign-in is checked before the next one starts.
     */
    private final List<NXToyResult> results = new ArrayList<>();
    private ActivityController<ExampleGameActivity> game;
    private Activity activity;

    @Before
    public void setUp() {
        game = ExampleHost.startGame();
        activity = game.get();
        SignIn.newUser();
    }

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((NXInputEditView) dialog.findViewById(id)).setText(text);
    }

    private static void tap(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Screens replace each other inside the same dialog, so a step waits for a view of the next
     * screen.
     */
    private static void await(Dialog dialog, String screen, int id) {
        Await.until(screen, () -> dialog.findViewById(id) != null);
    }

    /** The user taps the login type's button on the account menu's change screen. */
    private Dialog fromMenu(NXToyLoginType type, String tag) {
        // The menu offers email and arena. Its link-account button opens the change screen, whose
        // icons are tagged with the login type's value.
        NXPAccountMenuDialog menu = NXPAccountMenuDialog.newInstance(activity, new ArrayList<>(Arrays.asList(EMAIL.getValue(), ARENA.getValue())), results::add);
        menu.showDialog(activity, NXPAccountMenuDialog.TAG);
        Await.until("the menu", () -> menu.getDialog() != null && menu.getDialog().findViewById(R.id.account_menu_etc_link_account_btn) != null);
        click(menu.getDialog().findViewById(R.id.account_menu_etc_link_account_btn));
        click(((ViewGroup) menu.getDialog().findViewById(R.id.account_menu_login_icon)).findViewWithTag(type.getValue()));
        return dialog(activity, tag);
    }

    /**
     * A sign-in from the menu ends with an alert. Its positive button is pressed before the answer
     * is checked.
     */
    private static void confirmMenuSuccess() {
        Await.until("the success message", () -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_positive) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_positive));
    }

    private Dialog change(NXToyLoginType type, String tag) {
        NPAccount.getInstance(activity).changeAccount(activity, type.getValue(), results::add);
        return dialog(activity, tag);
    }

    /** The sign-in answered 0 with the game server's user of the account, now the session's. */
    private void assertSignedIn(NXToyLoginType type, String email) {
        // Success alone is not enough: the npSN must be the game server's user of that account and
        // also the session's.
        Await.until("the sign-in", () -> !results.isEmpty());
        NXToyLoginResult result = (NXToyLoginResult) results.remove(0);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), result.errorCode);
        StandInAccounts accounts = type == EMAIL ? StandInAccounts.EMAIL : StandInAccounts.ARENA;
        assertEquals(SignInRoutes.userOf(type.getValue(), accounts.accountOfEmail(email)).npsn, result.result.npSN);
        assertEquals(result.result.npSN, NXToySessionManager.getInstance().getSession().getNpsn());
    }

    /**
     * The email dialog asks for the address first and shows the password screen only after
     * Continue.
     */
    private static void emailSignIn(Dialog dialog, String email, String password) {
        type(dialog, R.id.etEmailInput, email);
        tap(dialog, R.id.btContinue);
        await(dialog, "the password screen", R.id.btLogin);
        type(dialog, R.id.etPasswordInput, password);
        tap(dialog, R.id.btLogin);
    }

    /**
     * The arena dialog takes the address and the password on one screen.
     */
    private static void arenaSignIn(Dialog dialog, String email, String password) {
        type(dialog, R.id.nexon_arena_login_id_input_edit_view, email);
        type(dialog, R.id.nexon_arena_login_password_input_edit_view, password);
        tap(dialog, R.id.nexon_arena_login_button);
    }

    @Test
    public void emailAccountsSignInFromTheAccountMenuAfterAWrongPassword() {
        StandInAccounts.EMAIL.add("First", "first@example.com", "first-password");
        StandInAccounts.EMAIL.add("Second", "second@example.com", "second-password");

        Dialog dialog = fromMenu(EMAIL, NPEmailLoginDialog.TAG);
        emailSignIn(dialog, "first@example.com", "wrong-password");
        // The error shows in the password field's second child, with the error code in
        // parentheses. The dialog stays open for another try.
        Await.until("the wrong password's message", () -> ((TextView) ((ViewGroup) dialog.findViewById(R.id.etPasswordInput)).getChildAt(1))
                .getText().toString().contains("(" + NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode() + ")"));
        type(dialog, R.id.etPasswordInput, "first-password");
        tap(dialog, R.id.btLogin);
        confirmMenuSuccess();
        assertSignedIn(EMAIL, "first@example.com");

        Dialog next = change(EMAIL, NPEmailLoginDialog.TAG);
        // The dialog opened by changeAccount is prefilled with the address last signed in.
        assertEquals("first@example.com", ((NXInputEditView) next.findViewById(R.id.etEmailInput)).getText());
        emailSignIn(next, "second@example.com", "second-password");
        assertSignedIn(EMAIL, "second@example.com");
    }

    @Test
    public void aNewEmailSignsUp() {
        // An address with no account leads to the sign-up screen instead of the password screen.
        Dialog dialog = change(EMAIL, NPEmailLoginDialog.TAG);
        type(dialog, R.id.etEmailInput, "new@example.com");
        tap(dialog, R.id.btContinue);
        await(dialog, "the sign-up screen", R.id.btSignUp);
        type(dialog, R.id.etPasswordInput, "new-password");
        tap(dialog, R.id.btSignUp);
        assertSignedIn(EMAIL, "new@example.com");
    }

    @Test
    public void anEmailPasswordResetIsSent() {
        StandInAccounts.EMAIL.add("Player", "player@example.com", "password");
        Dialog dialog = change(EMAIL, NPEmailLoginDialog.TAG);
        type(dialog, R.id.etEmailInput, "player@example.com");
        tap(dialog, R.id.btContinue);
        await(dialog, "the password screen", R.id.forgot_btn);
        tap(dialog, R.id.forgot_btn);
        tap(dialog, R.id.btResetPasswd);
        await(dialog, "the mail sent", R.id.btGoBack);
        // The mail-sent screen shows the address, and the server records a code mailed to it.
        assertEquals("player@example.com", text(dialog, R.id.tvMessageArea));
        assertNotNull(MemberAccountRoutes.mailedCode(StandInAccounts.EMAIL, "player@example.com"));
    }

    @Test
    public void arenaAccountsSignInFromTheAccountMenu() {
        StandInAccounts.ARENA.add("First", "first@example.com", "first-password");
        StandInAccounts.ARENA.add("Second", "second@example.com", "second-password");

        arenaSignIn(fromMenu(ARENA, NXPArenaAccountDialog.TAG), "first@example.com", "first-password");
        confirmMenuSuccess();
        assertSignedIn(ARENA, "first@example.com");

        arenaSignIn(change(ARENA, NXPArenaAccountDialog.TAG), "second@example.com", "second-password");
        assertSignedIn(ARENA, "second@example.com");
    }

    @Test
    public void anArenaAccountIsCreatedWithItsTermsToRead() {
        Dialog dialog = change(ARENA, NXPArenaAccountDialog.TAG);
        tap(dialog, R.id.nexon_arena_login_create_account_button);
        TextView agreement = dialog.findViewById(R.id.nexon_arena_create_account_agreement_message);
        Spanned spanned = (Spanned) agreement.getText();
        // The terms link is found by its text inside the agreement, and its span opens the web
        // dialog on the terms URL.
        int terms = spanned.toString().indexOf(activity.getString(R.string.npres_auth_arena_terms_of_use_link));
        spanned.getSpans(terms, terms, ClickableSpan.class)[0].onClick(agreement);
        assertEquals(NXPArenaUtil.getTermURL(), shadowOf(WebPages.webView(activity, "NXPArenaWebDialog")).getLastLoadedUrl());

        type(dialog, R.id.nexon_arena_create_account_id_input_edit_view, "new@example.com");
        type(dialog, R.id.nexon_arena_create_account_password_input_edit_view, "new-password");
        tap(dialog, R.id.nexon_arena_create_account_create);
        assertSignedIn(ARENA, "new@example.com");
    }

    @Test
    public void aForgottenArenaPasswordIsResetWithTheMailedCode() {
        StandInAccounts.ARENA.add("Player", "player@example.com", "old-password");
        Dialog dialog = change(ARENA, NXPArenaAccountDialog.TAG);
        tap(dialog, R.id.nexon_arena_login_reset_password_button);
        type(dialog, R.id.nexon_arena_send_code_id_edit_text, "player@example.com");
        tap(dialog, R.id.nexon_arena_send_code_send_code);
        await(dialog, "the code screen", R.id.nexon_arena_verify_code_verify);

        String code = MemberAccountRoutes.mailedCode(StandInAccounts.ARENA, "player@example.com");
        // The wrong code is chosen so that it always differs from the mailed one.
        type(dialog, R.id.nexon_arena_verify_code_code_edit_text, code.equals("000000") ? "111111" : "000000");
        tap(dialog, R.id.nexon_arena_verify_code_verify);
        Await.until("the wrong code's message", () -> text(dialog, R.id.tvMessageArea).contains("(" + NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode() + ")"));
        type(dialog, R.id.nexon_arena_verify_code_code_edit_text, code);
        tap(dialog, R.id.nexon_arena_verify_code_verify);

        await(dialog, "the new password screen", R.id.nexon_arena_reset_password_reset);
        type(dialog, R.id.nexon_arena_reset_password_password_edit_text, "new-password");
        type(dialog, R.id.nexon_arena_reset_password_confirm_edit_text, "new-password");
        tap(dialog, R.id.nexon_arena_reset_password_reset);
        // A reset returns to the login screen of the same dialog.
        await(dialog, "the login", R.id.nexon_arena_login_button);
        arenaSignIn(dialog, "player@example.com", "new-password");
        assertSignedIn(ARENA, "player@example.com");
    }

    @Test
    public void theSignedInArenaAccountsPasswordIsChanged() {
        StandInAccounts.Account player = StandInAccounts.ARENA.add("Player", "player@example.com", "old-password");
        arenaSignIn(change(ARENA, NXPArenaAccountDialog.TAG), "player@example.com", "old-password");
        assertSignedIn(ARENA, "player@example.com");

        // The password change goes through the arena provider and answers on its own callback, not
        // into results.
        SignInProvidersTest.Answer changed = new SignInProvidersTest.Answer();
        ((NXPArena) NXPProviderManager.getInstance().getProvider(ARENA.getValue())).showChangePasswordDialog(activity, changed);
        Dialog dialog = dialog(activity, NXPArenaAccountDialog.TAG);
        type(dialog, R.id.nexon_arena_change_password_current_password_edit_text, "old-password");
        type(dialog, R.id.nexon_arena_change_password_password_edit_text, "new-password");
        type(dialog, R.id.nexon_arena_change_password_confirm_password_edit_text, "new-password");
        tap(dialog, R.id.nexon_arena_change_password_reset);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), (int) changed.await("the change").code);
        // The new password now finds the same account.
        assertEquals(player, StandInAccounts.ARENA.accountOfPassword("player@example.com", "new-password"));
    }

    @Test
    public void closingEitherDialogIsTheLoginCanceledError() {
        // Closing either dialog gives one LOGIN_USER_CANCELED answer each.
        tap(change(EMAIL, NPEmailLoginDialog.TAG), R.id.closeBtn);
        tap(change(ARENA, NXPArenaAccountDialog.TAG), R.id.closeBtn);
        Await.until("both answers", () -> results.size() == 2);
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), results.get(0).errorCode);
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), results.get(1).errorCode);
    }
}
