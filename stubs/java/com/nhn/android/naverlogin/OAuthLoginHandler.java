package com.nhn.android.naverlogin;

import android.os.Handler;
import android.os.Looper;

/**
 * STAND-IN for the Naver login SDK 4.x (not served): the answer of the sign-in, on the main thread.
 */
public abstract class OAuthLoginHandler extends Handler {

    public OAuthLoginHandler() {
        super(Looper.getMainLooper());
    }

    public abstract void run(boolean success);
}
