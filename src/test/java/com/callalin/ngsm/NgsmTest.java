package com.callalin.ngsm;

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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NgsmTest {

    private ActivityController<ExampleGameActivity> game;

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    @Test
    public void secureValuesAreKeptByTheNativeModule() {
        game = ExampleHost.startGame();
        Ngsm ngsm = Ngsm.getInst();
        // Returns a handle for the value: 100 + 50 - 30 = 120.
        long gold = ngsm.ngsmNativeCreateSecuData(100);
        assertTrue(ngsm.ngsmNativeAddSecuData(gold, 50));
        assertTrue(ngsm.ngsmNativeSubSecuData(gold, 30));
        assertEquals(120, ngsm.ngsmNativeGetSecuData(gold));

        // Float and double values under key 7 are kept apart: the float is 1.5 + 1 = 2.5 while the
        // double reads 0.25.
        assertTrue(ngsm.ngsmNativeSetSecuDataFloat(7, 1.5f));
        assertTrue(ngsm.ngsmNativeAddSecuDataFloat(7, 1f));
        assertTrue(ngsm.ngsmNativeSetSecuDataDouble(7, 0.25));
        assertEquals(2.5f, ngsm.ngsmNativeGetSecuDataFloat(7), 0f);
        assertEquals(0.25, ngsm.ngsmNativeGetSecuDataDouble(7), 0);

        // After release the handle is dead: adding fails and reading gives 0.
        ngsm.ngsmNativeReleaseSecuData(gold);
        assertFalse(ngsm.ngsmNativeAddSecuData(gold, 1));
        assertEquals(0, ngsm.ngsmNativeGetSecuData(gold));
    }

    @Test
    public void initAndRunAnswerThroughTheListeners() {
        Activity activity = (game = ExampleHost.startGame()).get();
        List<String> seen = new ArrayList<>();
        Ngsm ngsm = Ngsm.getInst();

        // Codes as asserted: init with 0 gives 1, with 1234 gives 0. Run with an empty host gives
        // 1, run while paused 1, run after resume 0.
        ngsm.ngsmInit(activity, 0, result -> seen.add("init " + result.code));
        ngsm.ngsmInit(activity, 1234, result -> seen.add("init " + result.code));
        ngsm.ngsmRun("", "game", result -> seen.add("run " + result.code));
        ngsm.ngsmPause();
        ngsm.ngsmRun("127.0.0.1", "game", result -> seen.add("run " + result.code));
        ngsm.ngsmResume();
        ngsm.ngsmRun("127.0.0.1", "game", result -> seen.add("run " + result.code));

        assertEquals("[init 1, init 0, run 1, run 1, run 0]", seen.toString());
    }
}
