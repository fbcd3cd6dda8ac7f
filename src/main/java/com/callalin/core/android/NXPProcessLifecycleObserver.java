package com.callalin.core.android;

/**
 * Told when the app (or the game engine's activity) comes to the foreground and goes to the
 * background.
 */
public interface NXPProcessLifecycleObserver {
    /**
     * The foreground half; onPause is the background half.
     */
    void onResume();

    void onPause();
}
