package com.kakao.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN, not the Kakao SDK: where the stand-in SDK sends its requests. Every request the SDK
 * makes to a Kakao host (https://HOST/PATH) goes to the stand-in server as
 * SERVER/kakao/HOST/PATH. The game's host sets the server once it runs (the example does so in
 * ExampleHost.startServers()).
 */
public final class StandInNetwork {

    private static volatile String serverUrl;
    private static final ExecutorService WORKER = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "kakao-sdk");
        thread.setDaemon(true);
        return thread;
    });

    private StandInNetwork() {}

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    /** The stand-in server's URL for a Kakao URL (https://host/path?query). */
    public static String toServerUrl(String url) {
        if (serverUrl == null) {
            throw new IllegalStateException("No server set for the Kakao SDK (StandInNetwork.setServerUrl).");
        }
        return serverUrl + "/kakao/" + url.replaceFirst("^https?://", "");
    }

    /** Runs an asynchronous call's request off the main thread. */
    public static void runInBackground(Runnable work) {
        WORKER.execute(work);
    }

    /** Delivers an asynchronous call's answer on the main thread, as the SDK does. */
    public static void postToMain(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
