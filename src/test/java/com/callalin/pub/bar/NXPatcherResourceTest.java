package com.callalin.pub.bar;

import com.callalin.standin.PatchRoutes;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class NXPatcherResourceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PatcherGame game;

    @Before
    public void setUp() throws Exception {
        game = new PatcherGame(folder.newFolder());
        // Three files of 4, 7 and 300 bytes. data/missing.bin is never written locally before the
        // check.
        Map<String, byte[]> tree = new TreeMap<>();
        tree.put("default/kept.txt", "kept".getBytes());
        tree.put("default/changed.txt", "changed".getBytes());
        tree.put("default/data/missing.bin", new byte[300]);
        PatchRoutes.publish(1, tree);
        // Init runs here, so each test starts with the patcher already initialized.
        assertNull(game.init());
    }

    @After
    public void tearDown() {
        game.tearDown();
        SdkReset.afterTest();
    }

    @Test
    public void checkResourceCountsMissingAndChangedFilesThenLatestWhenAllMatch() {
        PatcherGame.write(game.file("Resource", "kept.txt"), "kept".getBytes());
        // "old" differs from "changed", so changed.txt counts as to download. kept.txt matches and
        // counts as downloaded.
        PatcherGame.write(game.file("Resource", "changed.txt"), "old".getBytes());

        NXPatcher.DownloadInformation information = game.checkResource(NXPatcher.Status.Patch.UpdateNeeded);
        // Total is 311, downloaded is 4 for kept.txt, and the current download is 7 + 300 = 307.
        assertEquals(4 + 7 + 300, information.getTotalByte());
        assertEquals(4, information.getDownloadedByte());
        assertEquals(7 + 300, information.getCurrentDownloadSize().getTotalByte());
        assertEquals(3, information.getTotalFileCount());
        assertEquals(1, information.getTargetPatchVersion());

        PatcherGame.write(game.file("Resource", "changed.txt"), "changed".getBytes());
        // Once every local file matches, the check answers Latest.
        PatcherGame.write(game.file("Resource", "data/missing.bin"), new byte[300]);
        game.checkResource(NXPatcher.Status.Patch.Latest);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void theDeprecatedCheckVersionInitsThenChecksTheResources() {
        AtomicReference<NXPatcher.PatchInformation> answer = new AtomicReference<>();
        NXPatcher.checkVersion(game.activity, new NXPatcher.ICheckVersionResultHandler() {
            @Override
            public void onProgress(int totalFinished, int total) {
            }

            @Override
            public void onError(NXPatcher.Error error) {
                // Any error fails the test from inside the callback.
                throw new AssertionError(error);
            }

            @Override
            public void onResult(NXPatcher.PatchInformation info) {
                answer.set(info);
            }
        });

        NXPatcher.PatchInformation information = PatcherGame.await(answer);
        assertEquals(NXPatcher.Status.Patch.UpdateNeeded, information.getPatchStatus());
        assertEquals(NXPatcher.Status.Build.Latest, information.getBuildStatus());
        // All 311 bytes are counted here, since no local file is written in this test.
        assertEquals(311, information.getTotalByte());
        // One version check comes from setUp's init and one from checkVersion, which inits by
        // itself.
        assertEquals(2, PatchRoutes.requests().stream().filter(r -> r.endsWith("/version-check")).count());
    }
}
