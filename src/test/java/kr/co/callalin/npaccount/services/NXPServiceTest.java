package kr.co.callalin.npaccount.services;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.npaccount.R;
import com.callalin.standin.AccountRoutes;
import com.callalin.standin.ToyRoutes;
import com.callalin.test.Accounts;
import com.callalin.test.Await;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.npaccount.setting.NPOptions;

@RunWith(RobolectricTestRunner.class)
public class NXPServiceTest {

    private ActivityController<ExampleGameActivity> game;
    private Activity activity;
    private final List<NXToyResult> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = (game = ExampleHost.startGame()).get();
    }

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.runFinalizer("kr.co.callalin.npaccount.services.NXPService");
        SdkReset.afterTest();
    }

    /**
     * The index is taken before the call, so the answer returned is this call's, not an earlier
     * one.
     */
    private NXToyResult enterToy() {
        int before = results.size();
        NXPService.getInstance().enterToy(activity, results::add);
        Await.until("enterToy's answer", () -> results.size() > before);
        return results.get(before);
    }

    @Test
    public void enterToyLoadsTheServiceForASignedInUser() {
        ToyRoutes.User user = Accounts.signIn();
        // With terms 1 and 2 agreed and consignment set, no terms screen interrupts the entry.
        AccountRoutes.account(user).agreedTerms.add(1);
        AccountRoutes.account(user).agreedTerms.add(2);
        AccountRoutes.account(user).consignment = 1;

        NXToyResult result = enterToy();

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), result.errorCode);
        assertEquals(NXToyRequestTag.EnterToy.getValue(), result.requestTag);
        assertTrue(NXPService.getInstance().isLoaded());
        NXToyCommonPreferenceController prefs = NXToyCommonPreferenceController.getInstance();
        assertEquals("Example Game", prefs.getServiceTitle());
        // The terms API version is stored from the service's answer.
        assertEquals(2, prefs.getTermsApiVer());
        // Only one entry request reached the server.
        assertEquals(1, AccountRoutes.enterToyCalls());
    }

    @Test
    public void withoutASignedInUserTheServiceLoadsButTheAnswerIsAnAuthError() {
        // There is no sign-in here.
        NXToyResult result = enterToy();

        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), result.errorCode);
        assertTrue(NXPService.getInstance().isLoaded());
    }

    @Test
    public void additionalTermsAreShownAndRefusingThemSignsTheUserOut() {
        ToyRoutes.User user = Accounts.signIn();
        NXPService.getInstance().enterToy(activity, results::add);
        Await.until("the terms screen", () -> Accounts.termsScreen(activity, "NXPTermsDialog") != null);
        // Required terms 1 and 2 and the optional 3 are still to agree.
        View screen = Accounts.termsScreen(activity, "NXPTermsDialog");
        // Only the two required boxes at 0 and 1 are ticked, leaving the optional term, before
        // agreeing.
        Accounts.tickAndTap(screen, R.id.nxp_terms_right_button, 0, 1);
        Await.until("enterToy's answer", () -> results.size() == 1);

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), results.get(0).errorCode);
        // The server now has term 2 recorded for the user.
        assertTrue(AccountRoutes.account(user).agreedTerms.contains(2));
        // The session keeps the same token, so agreeing does not sign the user in again.
        assertEquals(user.npToken(), NXToySessionManager.getInstance().getSession().getNptoken());

        // The next user refuses: signed out, and the answer is a login cancel.
        Accounts.signIn();
        NXPService.getInstance().enterToy(activity, results::add);
        Await.until("the terms screen", () -> Accounts.termsScreen(activity, "NXPTermsDialog") != null);
        // The left button refuses the terms.
        Accounts.tickAndTap(Accounts.termsScreen(activity, "NXPTermsDialog"), R.id.nxp_terms_left_button);
        // Cancel confirmation is on: the user confirms.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.alert_btn_positive).performClick();
        Await.until("enterToy's answer", () -> results.size() == 2);

        // Refusing answers with the auth error and the login-cancel text, and the session ends up
        // not logged in.
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), results.get(1).errorCode);
        assertEquals(activity.getString(R.string.npres_logincancel), results.get(1).errorText);
        assertEquals(NXToyLoginType.LoginTypeNotLogined.getValue(), NXToySessionManager.getInstance().getSession().getType());
    }

    @Test
    public void maintenanceIsAnsweredFromTheCacheWithoutAskingTheServerAgain() {
        AccountRoutes.setMaintenance(true);

        NXToyResult first = enterToy();
        // The second entry is answered from the cached maintenance result.
        NXToyResult second = enterToy();

        assertEquals(NXToyErrorCode.TOYSERVER_CONSOLE_MAINTENANCE.getCode(), first.errorCode);
        assertEquals(NXToyErrorCode.TOYSERVER_CONSOLE_MAINTENANCE.getCode(), second.errorCode);
        assertEquals(first.errorText, second.errorText);
        // The server saw one request across both entries.
        assertEquals(1, AccountRoutes.enterToyCalls());
        // Under maintenance the service does not count as loaded.
        assertFalse(NXPService.getInstance().isLoaded());
    }

    @Test
    public void aBannedUserSeesTheBanAlertAndIsSignedOutWhenTheServiceUsesIt() {
        ToyRoutes.User user = Accounts.signIn();
        AccountRoutes.account(user).banned = true;

        // Without the service's ban dialog the ban error is passed on as it came.
        assertEquals(NXToyErrorCode.AUTH_BANNED_USER.getCode(), enterToy().errorCode);

        // With the ban dialog on, the answer waits for the player to close the alert.
        NXToyCommonPreferenceController.getInstance().setUseBanDialog(true);
        NXPService.getInstance().enterToy(activity, results::add);
        Await.until("the ban alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Only the first entry has answered so far.
        assertEquals(1, results.size());
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_positive).performClick();
        Await.until("enterToy's answer", () -> results.size() == 2);

        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), results.get(1).errorCode);
        // After the alert the session no longer has the banned user's number.
        assertNotEquals(user.npsn, NXToySessionManager.getInstance().getSession().getNpsn());
    }

    @Test
    public void theNgsmStepRunsOnlyWhenTheOptionIsOn() {
        enterToy();
        // With the option off, the entry writes nothing under the NGSM tag.
        assertTrue(ShadowLog.getLogsForTag("NGSM").isEmpty());

        NPOptions options = new NPOptions();
        options.setNgsmEnabled(true);
        NPOptionManager.getInstance().setOptions(options);
        enterToy();
        assertFalse(ShadowLog.getLogsForTag("NGSM").isEmpty());
        shadowOf(getMainLooper()).idle();
    }
}
