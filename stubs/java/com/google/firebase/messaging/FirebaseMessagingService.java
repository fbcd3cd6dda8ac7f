package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * STAND-IN for the push library's service (the library is not served): the app's service extends
 * it, and the library hands it each message it receives with {@link #onMessageReceived}. Here the
 * host (a test or the example) plays the library and calls it.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
