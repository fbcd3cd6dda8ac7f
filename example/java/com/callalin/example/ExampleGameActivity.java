package com.callalin.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.callalin.platform.store.NexonStore;
import com.unity3d.player.UnityPlayer;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.npaccount.NPAccount;

/**
 * The example game's Activity: the part of the host game that the SDK needs, and no more.
 */
public class ExampleGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty layout is enough, since the example draws nothing of its own.
        setContentView(new FrameLayout(this));
        // The engine's part: its plugins (the native keyboard) open their screens on this Activity.
        UnityPlayer.currentActivity = this;
        // The game binds the SDK's facade to its Activity.
        NPAccount.getInstance(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both handlers: the SDK's result manager first, then the store.
        NPActivityResultManager.getInstance().onActivityResult(requestCode, resultCode, data);
        // Market purchase screens answer here.
        NexonStore.handleActivityResult(requestCode, resultCode, data);
    }
}
