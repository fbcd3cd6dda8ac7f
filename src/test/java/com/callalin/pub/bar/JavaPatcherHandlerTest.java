package com.callalin.pub.bar;

import com.callalin.example.ExampleHost;
import com.callalin.pub.bar.wrapper.JavaPatcherHandler;
import com.callalin.standin.PatchRoutes;
import com.callalin.standin.PatcherEngine;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertTrue;

/**
 * The engine's native plugin hands JavaPatcherHandler's handlers to the patcher; their results reach
 * the native stand-in (libpatcher, loaded by NXPatcher.init through System.loadLibrary).
 */
@RunWith(RobolectricTestRunner.class)
public class JavaPatcherHandlerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PatcherGame game;
    /**
     * Accumulates every call taken, because takeCalls hands out each call once. The later indexOf
     * checks look for calls drained by an earlier wait.
     */
    private final StringBuilder calls = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        game = new PatcherGame(folder.newFolder());
        // One file of one byte is published as version 1, which is where the ones in the expected
        // result lines come from.
        PatchRoutes.publish(1, Collections.singletonMap("default/a.txt", "a".getBytes()));
    }

    @After
    public void tearDown() {
        game.tearDown();
        SdkReset.afterTest();
    }

    private void awaitCall(String call) {
        // Matching with the trailing newline keeps a call from matching as a prefix of a longer
        // one.
        ExampleHost.runUntil(() -> calls.append(PatcherEngine.takeCalls()).indexOf(call + "\n") >= 0);
    }

    @Test
    public void theHandlersDeliverTheirResultsToTheNativeSide() {
        NXPatcher.init(game.activity, JavaPatcherHandler.GetInitHandler());
        awaitCall("nativePatcherInitResult true 0 null");

        NXPatcher.checkBuild(game.activity, JavaPatcherHandler.GetCheckBuildHandler());
        awaitCall("nativeCheckBuildResult 0 0 null");

        NXPatcher.checkResource(game.activity, JavaPatcherHandler.GetCheckResourceHandler());
        awaitCall("nativeCheckResourceResult 1 1 0 1 0 1 0 1 0 null null 1 0 null");
        // The progress call came before the result, so it is already in calls.
        assertTrue(calls.indexOf("nativeCheckResourceProgress 1 1\n") >= 0);

        NXPatcher.startDownload(game.activity, JavaPatcherHandler.GetDownloadHandler());
        String path = game.file("Resource", "a.txt").getAbsolutePath();
        // The path is the file's place under PUB/Resource, where a finished download ends up.
        awaitCall("nativeOnComplete a.txt " + path + " 1 0 null");
        assertTrue(calls.indexOf("nativeOnFileDownloaded a.txt " + path + "\n") >= 0);
        // The trailing space fixes only the first three numbers of the progress line.
        assertTrue(calls.indexOf("nativeOnDownloadProgress 1 1 1 ") >= 0);
    }
}
