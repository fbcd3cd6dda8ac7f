package kr.co.callalin.npaccount.auth;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import kr.co.callalin.android.sns.google.NPGoogleGame;

@RunWith(RobolectricTestRunner.class)
public class NXPProviderManagerTest {

    private ActivityController<ExampleGameActivity> game;

    @After
    public void tearDown() {
        if (game != null) {
            ExampleHost.stopGame(game);
        }
        SdkReset.afterTest();
    }

    @Test
    public void afterTheStartEachBuiltProviderIsRegisteredUnderItsLoginType() {
        game = ExampleHost.startGame();
        NXPProviderManager registry = NXPProviderManager.getInstance();

        assertTrue(registry.getProvider(NXToyLoginType.LoginTypeGameCenter.getValue()) instanceof NPGoogleGame);
        // Outside SDKs this build does not hold are left out.
        assertNull(registry.getProvider(NXToyLoginType.LoginTypeFaceBook.getValue()));
        assertNull(registry.getFacebookProvider());
        assertNull(registry.getKakaoProvider());
    }
}
