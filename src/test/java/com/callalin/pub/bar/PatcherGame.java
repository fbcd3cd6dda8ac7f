package com.callalin.pub.bar;

import android.app.Activity;
import android.os.Looper;

import com.callalin.example.ExampleGameActivity;

import com.callalin.example.ExampleHost;
import com.callalin.standin.PatchRoutes;
import com.callalin.standin.StandInServer;

import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example game calling the patcher as a game does, against the stand-in patch servers, and
 * waiting for each answer. Its files go under the given root (Config.fileRoot).
 */
final class PatcherGame {
    static final String APP_ID = "examplegame";

    final ActivityController<ExampleGameActivity> game;
    final Activity activity;
    final File root;

    PatcherGame(File root) {
        this.root = root;
        StandInServer.start();
        // Latest and minimum build 0 match the game's build, so checkBuild answers Latest unless a
        // test sets others.
        PatchRoutes.setGame(APP_ID, 0, 0);
        game = ExampleHost.startGame();
        activity = game.get();
        NXPatcher.setConfig(NXPatcher.Config.make(root, false, APP_ID));
    }

    /**
     * Waits until the answer is non-null, so a callback that stores null never ends the wait.
     */
    static <T> T await(AtomicReference<T> answer) {
        ExampleHost.runUntil(() -> answer.get() != null);
        return answer.get();
    }

    /** Null on success, else the error. */
    NXPatcher.Error init() {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // Packed in an array so the answer is non-null even when error is null.
        NXPatcher.init(activity, (success, error) -> answer.set(new Object[]{success, error}));
        Object[] result = await(answer);
        // Success gives null whatever error was passed.
        return (Boolean) result[0] ? null : (NXPatcher.Error) result[1];
    }

    NXPatcher.Status.Build checkBuild() {
        AtomicReference<NXPatcher.BuildStatus> answer = new AtomicReference<>();
        // The error is ignored. A callback with a null status would never end the wait.
        NXPatcher.checkBuild(activity, (status, error) -> answer.set(status));
        return await(answer).getStatus();
    }

    NXPatcher.DownloadInformation checkResource(NXPatcher.Status.Patch expected) {
        AtomicReference<NXPatcher.PatchStatus> answer = new AtomicReference<>();
        AtomicReference<NXPatcher.DownloadInformation> information = new AtomicReference<>();
        NXPatcher.checkResource(activity, new NXPatcher.ICheckResourceHandler() {
            @Override
            public void onCheckResourceProgress(int totalFinished, int total) {
            }

            @Override
            public void onCheckResourceResult(NXPatcher.PatchStatus status, NXPatcher.DownloadInformation info, NXPatcher.Error error) {
                // Set before answer because await watches only answer. The other order could
                // return before information is set.
                information.set(info);
                answer.set(status);
            }
        });
        // A status other than the expected one fails with the status actually received.
        if (await(answer).getStatus() != expected) {
            throw new AssertionError("checkResource: " + answer.get().getStatus());
        }
        return information.get();
    }

    /** What a download handler received. */
    static final class Download implements NXPatcher.IDownloadHandler {
        final List<Long> progress = new ArrayList<>();
        final List<String> files = new ArrayList<>();
        /**
         * Index 0 holds the results map, 1 the patch version and 2 the error. It is null until
         * onComplete.
         */
        final AtomicReference<Object[]> completion = new AtomicReference<>();

        @Override
        public void onDownloadProgress(NXPatcher.DownloadInformation download) {
            progress.add(download.getDownloadedByte());
        }

        @Override
        public void onComplete(Map<String, String> results, int patchVersion, NXPatcher.Error error) {
            completion.set(new Object[]{results, patchVersion, error});
        }

        @Override
        public void onFileDownloaded(String fileName, String filePath) {
            files.add(fileName);
        }

        @SuppressWarnings("unchecked")
        Map<String, String> results() {
            return (Map<String, String>) completion.get()[0];
        }

        NXPatcher.Error error() {
            return (NXPatcher.Error) completion.get()[2];
        }
    }

    Download startDownload() {
        Download download = new Download();
        NXPatcher.startDownload(activity, download);
        await(download.completion);
        return download;
    }

    /** A file of the default group under PUB/Resource or PUB/Temp. */
    File file(String folder, String name) {
        // Temp files sit under the group folder and Resource files directly. For example, ("Temp",
        // "big.bin") gives root/PUB/Temp/default/big.bin, and ("Resource", "a.txt") gives
        // root/PUB/Resource/a.txt.
        return new File(root, "PUB/" + folder + ("Temp".equals(folder) ? "/default/" : "/") + name);
    }

    static void write(File file, byte[] content) {
        try {
            // The result of mkdirs is ignored. If the folder is missing, the write below fails
            // instead.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), content);
        } catch (IOException e) {
            // Rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    static byte[] read(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Clears the patcher's files, then waits for its network thread to finish the reports still
     * queued: Robolectric drops the main looper's tasks between tests, and Volley answers there.
     * A report is an IP lookup that then queues the post, hence twice.
     */
    void tearDown() {
        NXPatcher.removeAllPatch(activity);
        for (int i = 0; i < 2; i++) {
            AtomicReference<ApiResponse> drained = new AtomicReference<>();
            HttpClient.request(activity, HttpClient.HttpMethod.GET, "https://api.example/ip", null, drained::set);
            await(drained);
        }
        game.pause().stop().destroy();
        // Runs main-looper tasks delayed up to a second before the next test drops them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
