package com.callalin.pub.bar;

import android.app.NotificationManager;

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

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NXPatcherDownloadTest {
    private static final String FILES = "/cdn.patcher.example/examplegame/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PatcherGame game;
    private final byte[] big = new byte[100_000];
    private final Map<String, byte[]> tree = new TreeMap<>();

    @Before
    public void setUp() throws Exception {
        game = new PatcherGame(folder.newFolder());
        new Random(7).nextBytes(big);
        tree.put("default/big.bin", big);
        tree.put("default/small.txt", "small".getBytes());
        PatchRoutes.publish(1, tree);
    }

    @After
    public void tearDown() {
        game.tearDown();
        SdkReset.afterTest();
    }

    @Test
    public void startDownloadFetchesTheFilesThenADiffUpdatesAChangedOne() {
        assertNull(game.init());
        game.checkResource(NXPatcher.Status.Patch.UpdateNeeded);
        PatcherGame.Download first = game.startDownload();
        assertNull(first.error());
        assertArrayEquals(big, PatcherGame.read(NXPatcher.getFilePath(game.activity, "big.bin")));

        byte[] changed = Arrays.copyOf(big, big.length + 10);
        changed[500] ^= 1;
        tree.put("default/big.bin", changed);
        tree.put("default/new.txt", "new".getBytes());
        PatchRoutes.publish(2, tree);
        assertNull(game.init());
        game.checkResource(NXPatcher.Status.Patch.UpdateNeeded);
        PatcherGame.Download second = game.startDownload();

        assertNull(second.error());
        assertEquals(2, second.completion.get()[1]);
        assertEquals(new HashSet<>(Arrays.asList("big.bin", "small.txt", "new.txt")), second.results().keySet());
        assertEquals(NXPatcher.getFilePath(game.activity, "big.bin"), second.results().get("big.bin"));
        assertFalse(second.progress.isEmpty());
        assertEquals(new HashSet<>(Arrays.asList("big.bin", "new.txt")), new HashSet<>(second.files));
        assertArrayEquals(changed, PatcherGame.read(NXPatcher.getFilePath(game.activity, "big.bin")));
        assertArrayEquals("new".getBytes(), PatcherGame.read(NXPatcher.getFilePath(game.activity, "new.txt")));
        assertTrue(PatchRoutes.requests().contains("GET " + FILES + "bdiff/1/2/big.bin.xd3 bytes=0-"));
        assertFalse(PatchRoutes.requests().contains("GET " + FILES + "patch/2/big.bin bytes=0-"));
        game.checkResource(NXPatcher.Status.Patch.Latest);

        NXPatcher.removeAllPatch(game.activity);
        assertNull(NXPatcher.getFilePath(game.activity, "big.bin"));
    }

    @Test
    public void stopDownloadThenResumeDownloadFinishesTheRest() {
        NXPatcher.getConfig().setConcurrentNumber(1);
        assertNull(game.init());
        game.checkResource(NXPatcher.Status.Patch.UpdateNeeded);
        PatchRoutes.hold();
        PatcherGame.Download stopped = new PatcherGame.Download();
        NXPatcher.startDownload(game.activity, stopped);
        ExampleHost.runUntil(() -> PatchRoutes.requests().stream().anyMatch(request -> request.endsWith(" bytes=0-")));
        assertNotNull(shadowOf(game.activity.getSystemService(NotificationManager.class)).getNotification(18322).getSmallIcon());

        NXPatcher.stopDownload(game.activity, stopped);
        PatcherGame.await(stopped.completion);
        assertEquals(NXPatcher.Error.CodeUserCanceled, stopped.error().getCode());
        PatchRoutes.release();

        PatcherGame.Download resumed = new PatcherGame.Download();
        NXPatcher.resumeDownload(game.activity, resumed);
        PatcherGame.await(resumed.completion);
        assertNull(resumed.error());
        assertArrayEquals(big, PatcherGame.read(NXPatcher.getFilePath(game.activity, "big.bin")));
        assertArrayEquals("small".getBytes(), PatcherGame.read(NXPatcher.getFilePath(game.activity, "small.txt")));
    }

    @Test
    public void initDuringADownloadStopsItThenFinishes() {
        assertNull(game.init());
        game.checkResource(NXPatcher.Status.Patch.UpdateNeeded);
        PatchRoutes.hold();
        NXPatcher.startDownload(game.activity, new PatcherGame.Download());
        ExampleHost.runUntil(() -> PatchRoutes.requests().stream().anyMatch(request -> request.endsWith(" bytes=0-")));

        assertNull(game.init());
        PatchRoutes.release();
    }

    @Test
    public void aFileWhoseNameHasASpaceIsFetched() {
        PatchRoutes.publish(1, Collections.singletonMap("default/a b.txt", "a b".getBytes()));
        assertNull(game.init());
        game.checkResource(NXPatcher.Status.Patch.UpdateNeeded);

        assertNull(game.startDownload().error());

        assertArrayEquals("a b".getBytes(), PatcherGame.read(NXPatcher.getFilePath(game.activity, "a b.txt")));
    }

    @Test
    public void aFileSentWithoutALengthIsFetched() {
        PatchRoutes.setChunked(true);
        assertNull(game.init());
        game.checkResource(NXPatcher.Status.Patch.UpdateNeeded);

        assertNull(game.startDownload().error());

        assertArrayEquals(big, PatcherGame.read(NXPatcher.getFilePath(game.activity, "big.bin")));
    }

    @Test
    public void aManifestOfAnotherVersionFailsInitAndKeepsTheFiles() {
        assertNull(game.init());
        game.checkResource(NXPatcher.Status.Patch.UpdateNeeded);
        assertNull(game.startDownload().error());
        PatchRoutes.publish(2, tree);
        PatchRoutes.setManifestVersion("1");

        assertEquals(NXPatcher.Error.CodeWrongFormat, game.init().getCode());

        assertArrayEquals(big, PatcherGame.read(game.file("Resource", "big.bin").getPath()));
    }

    @Test
    public void aWholeFileWithAnotherMd5IsDownloadedAgain() {
        byte[] wrong = big.clone();
        wrong[0] ^= 1;
        PatcherGame.write(game.file("Temp", "big.bin"), wrong);
        assertNull(game.init());
        game.checkResource(NXPatcher.Status.Patch.UpdateNeeded);

        assertNull(game.startDownload().error());

        assertArrayEquals(big, PatcherGame.read(NXPatcher.getFilePath(game.activity, "big.bin")));
        int whole = PatchRoutes.requests().indexOf("GET " + FILES + "patch/1/big.bin bytes=100000-");
        assertTrue(whole >= 0);
        assertTrue(PatchRoutes.requests().subList(whole, PatchRoutes.requests().size()).contains("GET " + FILES + "patch/1/big.bin bytes=0-"));
    }

    @Test
    public void aPartialFileResumesWhereItEnds() {
        PatcherGame.write(game.file("Temp", "big.bin"), Arrays.copyOf(big, 40_000));
        assertNull(game.init());
        assertEquals(40_000, game.checkResource(NXPatcher.Status.Patch.UpdateNeeded).getDownloadedByte());

        assertNull(game.startDownload().error());

        assertArrayEquals(big, PatcherGame.read(NXPatcher.getFilePath(game.activity, "big.bin")));
        assertTrue(PatchRoutes.requests().contains("GET " + FILES + "patch/1/big.bin bytes=40000-"));
        assertFalse(PatchRoutes.requests().contains("GET " + FILES + "patch/1/big.bin bytes=0-"));
    }
}
