package kr.co.callalin.npaccount.auth;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import static org.junit.Assert.assertTrue;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.example.ExampleGameActivity;
import com.callalin.platform.auth.line.NXPLine;
import com.callalin.example.ExampleHost;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import kr.co.callalin.android.sns.amazon.NXPAmazon;
import kr.co.callalin.android.sns.google.NPGoogleGame;
import kr.co.callalin.android.sns.kakao.NXPKakao;
import kr.co.callalin.android.sns.naver.NXPNaver;

@RunWith(RobolectricTestRunner.class)
public class NXPProviderManagerTest {

    private ActivityController<ExampleGameActivity> game;

    @After
    public void tearDown() {
        // Guards the case where a test fails before starting the game.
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
        assertTrue(registry.getProvider(NXToyLoginType.LoginTypeAmazon.getValue()) instanceof NXPAmazon);
        // The Amazon getter gives the very instance registered under the Amazon login type, not
        // just one of the same type.
        assertTrue(registry.getAmazonProvider() == registry.getProvider(NXToyLoginType.LoginTypeAmazon.getValue()));
        assertTrue(registry.getProvider(NXToyLoginType.LoginTypeNaver.getValue()) instanceof NXPNaver);
        assertTrue(registry.getProvider(NXToyLoginType.LoginTypeLine.getValue()) instanceof NXPLine);
        assertTrue(registry.getKakaoProvider() instanceof NXPKakao);
        // Outside SDKs this build does not hold are left out.
        assertNull(registry.getProvider(NXToyLoginType.LoginTypeFaceBook.getValue()));
        assertNull(registry.getFacebookProvider());
    }

    @Test
    public void aProviderWhoseIdsAtItsServiceAreMissingIsLeftOut() {
        game = ExampleHost.startGame();
        // Edits the package's meta-data in place, where the providers read their ids at
        // initialize.
        Bundle metaData = shadowOf(game.get().getPackageManager()).getInternalMutablePackageInfo(game.get().getPackageName()).applicationInfo.metaData;
        metaData.remove("NAVER_OAUTH_CLIENT_SECRET");
        metaData.remove("com.callalin.npaccount.AmazonGameId");

        // Drops the registry built at start, so initialize registers the providers again from the
        // edited meta-data.
        SdkReset.runFinalizer(NXPProviderManager.class.getName());
        NXPProviderManager.getInstance().initialize(game.get());

        NXPProviderManager registry = NXPProviderManager.getInstance();
        // Without the Naver client secret, Naver is left out; without the Amazon game id, Amazon
        // is left out; Line needs neither.
        assertNull(registry.getProvider(NXToyLoginType.LoginTypeNaver.getValue()));
        assertNull(registry.getProvider(NXToyLoginType.LoginTypeAmazon.getValue()));
        assertNotNull(registry.getProvider(NXToyLoginType.LoginTypeLine.getValue()));
    }
}
