package kr.co.callalin.toy.android.ui.auth.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPKrpcProviderAuthenticationInfo;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.standin.AccountRoutes;
import com.callalin.standin.SignInRoutes;
import com.callalin.test.Await;
import com.callalin.test.SdkReset;
import com.callalin.test.WebPages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import kr.co.callalin.npaccount.services.NXPService;

/**
 * Tests the Nexon OTP provider: a code or a device registration, the user cancel, and mapping page
 * and server errors to SDK error codes.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPNexonOtpProviderTest {

    private static final int NXCOM = NXToyLoginType.LoginTypeNXCom.getValue();

    private ActivityController<ExampleGameActivity> game;
    private NXPProviderAuthenticationInfo succeeded;
    private NXPAuthError failed;

    private final NXPProviderAuthenticationListener listener = new NXPProviderAuthenticationListener() {
        @Override
        public void onSuccess(@NonNull NXPProviderAuthenticationInfo info) {
            succeeded = info;
        }

        @Override
        public void onFailure(@NonNull NXPAuthError error) {
            failed = error;
        }
    };

    private final NXPProviderAuthenticationInfo member = new NXPProviderAuthenticationInfo(NXCOM, "member1", "secret", "member1@example.com");

    @Before
    public void setUp() {
        game = ExampleHost.startGame();
        // The service uses the OTP: the game loads it at start-up.
        AccountRoutes.service().addProperty("useNexonOTP", 1);
        // This is a one-element array so the lambda can set it. Waiting on it ensures enterToy has
        // loaded the useNexonOTP flag before any test runs.
        boolean[] loaded = {false};
        NXPService.getInstance().enterToy(game.get(), result -> loaded[0] = true);
        Await.until("the service", () -> loaded[0]);
        SignInRoutes.setOtp(NXCOM, "member1", 9001, 1, "246810");
    }

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        // NXPService is a getInstance singleton loaded in setUp. It is reset here, before the
        // general SDK reset, so the next test loads it again.
        SdkReset.runFinalizer("kr.co.callalin.npaccount.services.NXPService");
        SdkReset.afterTest();
    }

    /**
     * Clears both results first, so a second run within one test is not judged by the first run's
     * answer.
     */
    private WebView otpPage(NXPNexonOtpProvider provider) {
        succeeded = null;
        failed = null;
        provider.authenticateWithOtp(game.get(), member, listener);
        Await.until("the OTP page", () -> game.get().getFragmentManager().findFragmentByTag("NXPWebDialog") != null);
        return WebPages.webView(game.get(), "NXPWebDialog");
    }

    @Test
    public void theMemberPassesTheOtpWithTheCodeOrByRegisteringThisDevice() {
        NXPNexonOtpProvider provider = new NXPNexonOtpProvider();
        WebPages.answer(otpPage(provider), "code=246810");
        // Validation answers asynchronously, so the test waits for either callback rather than
        // asserting at once.
        Await.until("the validated OTP", () -> succeeded != null || failed != null);

        assertNull(failed);
        assertTrue(succeeded instanceof NXPKrpcProviderAuthenticationInfo);
        assertEquals("member1", succeeded.getId());
        assertEquals(NXCOM, succeeded.getLoginType());
        // The first page must be gone before the next otpPage. Otherwise the tag lookup could
        // return the old dialog's WebView.
        Await.until("the page closed", () -> game.get().getFragmentManager().findFragmentByTag("NXPWebDialog") == null);

        // Next time the member registers this device; the page sees it and the check starts again.
        WebView page = otpPage(provider);
        WebPages.answer(page, "register=1");
        // "registered=1" is sent again on every poll until a callback fires. One early answer
        // alone is not relied on.
        Await.until("the registered device", () -> {
            WebPages.answer(page, "registered=1");
            return succeeded != null || failed != null;
        });

        assertNull(failed);
        assertTrue(succeeded instanceof NXPKrpcProviderAuthenticationInfo);
        assertEquals("member1", succeeded.getId());
    }

    @Test
    public void closingTheOtpPageIsTheUserCancel() {
        otpPage(new NXPNexonOtpProvider());
        ((DialogFragment) game.get().getFragmentManager().findFragmentByTag("NXPWebDialog")).getDialog().onBackPressed();
        Await.until("the answer", () -> succeeded != null || failed != null);

        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), failed.getErrorCode());
        assertNull(succeeded);
    }

    @Test
    public void thePagesAndServersErrorsComeBackAsTheSdksCodes() {
        // Three wrong codes: the page ends with its code 1000.
        NXPNexonOtpProvider provider = new NXPNexonOtpProvider();
        WebView page = otpPage(provider);
        for (String code : new String[]{"111111", "222222", "333333"}) {
            WebPages.answer(page, "code=" + code);
        }
        // The third wrong code ends the page with its 1000. That arrives synchronously as
        // NEXON_OTP_INPUT_EXCEED, so no wait comes before this assert.
        assertEquals(NXToyErrorCode.NEXON_OTP_INPUT_EXCEED.getCode(), failed.getErrorCode());

        // An inactive account: the error names the member.
        SignInRoutes.setInactive(NXCOM, "member1");
        // Only failed is cleared. succeeded must still be null from the first part.
        failed = null;
        provider.authenticateWithOtp(game.get(), member, listener);
        // No page is answered: with the account inactive, the failure arrives on its own.
        Await.until("the answer", () -> failed != null);

        assertEquals(NXToyErrorCode.INACTIVE_ACCOUNT.getCode(), failed.getErrorCode());
        assertEquals(9001, failed.getNpSN());
        assertEquals("member1", failed.getMemberId());
        // The error carries an info equal to the one passed to authenticateWithOtp.
        assertEquals(member, failed.getProviderAuthenticationInfo());
        assertNull(succeeded);
    }
}
