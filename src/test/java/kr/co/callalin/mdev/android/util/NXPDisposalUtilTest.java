package kr.co.callalin.mdev.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.test.Accounts;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.npaccount.setting.NPOptions;

@RunWith(RobolectricTestRunner.class)
public class NXPDisposalUtilTest {

    private ActivityController<ExampleGameActivity> game;

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    @Test
    public void resetClearsThePreferencesAndSingletonsAndRunsTheBootstrapAgain() {
        game = ExampleHost.startGame();
        // Creates the account singleton so the reset has one to clear.
        NPAccount.getInstance(game.get());
        Accounts.signIn();
        NPOptions options = new NPOptions();
        // Turned on so that false after the reset shows the options were dropped, not kept.
        options.setNgsmEnabled(true);
        NPOptionManager.getInstance().setOptions(options);
        NPOptionManager optionManager = NPOptionManager.getInstance();
        NXToyCommonPreferenceController preferences = NXToyCommonPreferenceController.getInstance();
        // Kept to show that the reset makes new preferences with a new uuid.
        String uuid = preferences.getUUID();

        assertTrue(NXPDisposalUtil.resetApplication());

        assertNull(NPAccount.getInstance());
        assertNotSame(optionManager, NPOptionManager.getInstance());
        assertFalse(NPOptionManager.getInstance().getOptions().isNgsmEnabled());
        assertEquals(NXToyLoginType.LoginTypeNotLogined.getValue(), NXToySessionManager.getInstance().getSession().getType());
        // The bootstrap ran again: new preferences with a new uuid, on the same config.
        assertNotSame(preferences, NXToyCommonPreferenceController.getInstance());
        assertNotEquals(uuid, NXToyCommonPreferenceController.getInstance().getUUID());
        // The config still answers the host's service id after the reset.
        assertEquals("1234", NXPApplicationConfigManager.getInstance(true).getServiceId());
    }
}
