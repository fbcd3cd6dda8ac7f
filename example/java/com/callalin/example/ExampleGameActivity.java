package com.callalin.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

/**
 * The example game's Activity: the part of the host game that the SDK needs, and no more.
 */
public class ExampleGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        // The engine's part: its plugins (the native keyboard) open their screens on this Activity.
        UnityPlayer.currentActivity = this;
    }
}
