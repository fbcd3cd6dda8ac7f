package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for the game engine's player class (the engine is not rebuilt here). Only what the
 * project's code uses: the engine sets {@link #currentActivity} to the game's Activity; here the
 * host (the example or a test) sets it. {@link #UnitySendMessage} is the engine's native entry for
 * messages to its game objects: while the engine runs (its Activity is set) it records each message
 * ("gameObject method message") in {@link #sent}, which the example and tests read; without one it
 * fails as the native method does when the engine's library is not loaded.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /** The messages the engine was sent, oldest first. */
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        if (currentActivity == null) {
            throw new UnsatisfiedLinkError("The engine's native library is not loaded.");
        }
        // The message is only stored here, whereas Unity's native method hands it to the engine
        // for the named object.
        sent.add(gameObject + " " + method + " " + message);
    }
}
