package com.unity3d.player;

import android.app.Activity;

/**
 * STAND-IN for the game engine's player class (the engine is not rebuilt here). Only what the
 * project's code uses: the engine sets {@link #currentActivity} to the game's Activity; here the
 * host (the example or a test) sets it.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
