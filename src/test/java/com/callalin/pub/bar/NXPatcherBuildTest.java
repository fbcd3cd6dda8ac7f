package com.callalin.pub.bar;

import android.content.Intent;

import com.callalin.example.ExampleHost;
import com.callalin.standin.PatchRoutes;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NXPatcherBuildTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PatcherGame game;

    @Before
    public void setUp() throws Exception {
        game = new PatcherGame(folder.newFolder());
    }

    @After
    public void tearDown() {
        game.tearDown();
        SdkReset.afterTest();
    }

    private NXPatcher.Status.Build buildStatus(int latestBuild, int minBuild) {
        PatchRoutes.setGame(PatcherGame.APP_ID, latestBuild, minBuild);
        PatchRoutes.publish(1, Collections.singletonMap("default/a.txt", "a".getBytes()));
        assertNull(game.init());
        return game.checkBuild();
    }

    /** The example game is build 0. */
    @Test
    public void initThenCheckBuildCompareTheBuildWithTheServers() {
        assertEquals(NXPatcher.Status.Build.Latest, buildStatus(0, 0));
        assertEquals(NXPatcher.Status.Build.UpdateAvailable, buildStatus(2, 0));
        assertEquals(NXPatcher.Status.Build.UpdateNeeded, buildStatus(2, 1));
        // and the result is reported
        ExampleHost.runUntil(() -> PatchRoutes.reports().stream().anyMatch(report ->
                "UpdateNeeded".equals(report.optJSONObject("function").optString("build_status"))));
    }

    @Test
    public void aServerErrorFallsBackToTheCdnsVersionJson() {
        PatchRoutes.setGame(PatcherGame.APP_ID, 3, 0);
        PatchRoutes.publish(1, Collections.singletonMap("default/a.txt", "a".getBytes()));
        PatchRoutes.setDown(true);

        assertNull(game.init());

        assertEquals(NXPatcher.Status.Build.UpdateAvailable, game.checkBuild());
        assertTrue(PatchRoutes.requests().contains("GET /cdn.patcher.example/examplegame/0/version-check.json"));
        assertTrue(PatchRoutes.requests().contains("GET /cdn.patcher.example/examplegame/group/group-data.json"));
    }

    /** No patch is published yet: init ends, by the API and by the CDN's static JSON, with nothing to download. */
    @Test
    public void initWithoutAPatchFinishesAndTheResourcesAreLatest() {
        assertNull(game.init());
        assertEquals(NXPatcher.Status.Build.Latest, game.checkBuild());
        assertEquals(0, game.checkResource(NXPatcher.Status.Patch.Latest).getTargetPatchVersion());

        PatchRoutes.setDown(true);
        assertNull(game.init());
    }

    @Test
    public void moveToMarketOpensTheStorePage() {
        assertTrue(NXPatcher.moveToMarket(game.activity));

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.callalin.npaccount", intent.getDataString());
    }
}
