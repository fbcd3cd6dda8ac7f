package kr.co.callalin.toy.android.ui.auth.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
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

@RunWith(RobolectricTestRunner.class)
public class NXPGoogleAuthenticatorOtpProviderTest {

    private ActivityController<ExampleGameActivity> game;
    /**
     * Each one holds whatever the listener last received. JUnit makes a new instance per test, so
     * both start null.
     */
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

    private final NXPProviderAuthenticationInfo member = new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeNXCom.getValue(), "member1", "secret", "member1@example.com");

    @Before
    public void setUp() {
        game = ExampleHost.startGame();
        // Registers the OTP for member1. The code 246810 is what the success test types, and 9001
        // reappears as the start of the encrypted member SN.
        SignInRoutes.setOtp(NXToyLoginType.LoginTypeNXCom.getValue(), "member1", 9001, 1, "246810");
    }

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    @Test
    public void theMemberEntersTheAuthenticatorCodeAndTheSignInGoesOnWithTheirEncryptedMemberSN() {
        new NXPGoogleAuthenticatorOtpProvider().authenticateWithOtp(game.get(), member, listener);
        // The provider shows its page as a fragment tagged "NXPWebDialog". Answering before that
        // fragment exists would find no WebView.
        Await.until("the OTP page", () -> game.get().getFragmentManager().findFragmentByTag("NXPWebDialog") != null);

        WebPages.answer(WebPages.webView(game.get(), "NXPWebDialog"), "code=246810");

        assertNotNull(succeeded);
        assertEquals("member1", succeeded.getId());
        // Only the first five decoded characters are pinned: the 9001 from setUp and a "|"
        // separator. The rest of the SN may change.
        assertEquals("9001|", new String(android.util.Base64.decode(succeeded.getEncryptedMemberSN(), android.util.Base64.DEFAULT)).substring(0, 5));
        assertNull(failed);
    }

    @Test
    public void closingTheOtpPageIsTheUserCancel() {
        new NXPGoogleAuthenticatorOtpProvider().authenticateWithOtp(game.get(), member, listener);
        Await.until("the OTP page", () -> game.get().getFragmentManager().findFragmentByTag("NXPWebDialog") != null);

        WebPages.answer(WebPages.webView(game.get(), "NXPWebDialog"), "cancel=1");

        // Cancel comes through onFailure with this code, and onSuccess is never called.
        assertEquals(90201, failed.getErrorCode());
        assertNull(succeeded);
    }
}
