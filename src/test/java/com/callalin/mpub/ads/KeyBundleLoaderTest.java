package com.callalin.mpub.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class KeyBundleLoaderTest {

    @After
    public void tearDown() {
        SdkReset.afterTest();
    }

    @Test
    public void theKeyBundleIsReadAndANonRepeatEventRunsOnce() {
        ActivityController<ExampleGameActivity> game = ExampleHost.startGame();
        Activity activity = game.get();
        // Reads the key bundle shipped with the app; the checks below depend on its values.
        KeyBundleLoader loader = KeyBundleLoader.getDefaultInstance(activity);

        assertEquals("ExampleGame", loader.getEventIdForTrackEvent(Constants.INFO_KEY, Constants.INFO_NAME));
        assertTrue(loader.isUseAdjust());
        assertFalse(loader.isUseTnk());

        // No ad SDK is in the app, so tracking reaches no adapter and uses up no event.
        new NXAdsInstance().trackingEvent(activity, "install");
        // The check uses up a non-repeat event: true the first time, false after. The first true
        // also shows trackingEvent above used nothing.
        assertTrue(loader.checkEventRunable(activity, Constants.INSTALL, Constants.ADJUST));
        assertFalse(loader.checkEventRunable(activity, Constants.INSTALL, Constants.ADJUST));
        // Another SDK's event of that name is its own.
        assertTrue(loader.checkEventRunable(activity, Constants.INSTALL, Constants.ADWORDS));
        // A repeat event runs every time.
        assertTrue(loader.checkEventRunable(activity, Constants.PURCHASE, Constants.ADJUST));
        assertTrue(loader.checkEventRunable(activity, Constants.PURCHASE, Constants.ADJUST));

        ExampleHost.stopGame(game);
    }
}
