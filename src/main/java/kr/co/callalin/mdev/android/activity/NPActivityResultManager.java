package kr.co.callalin.mdev.android.activity;

import android.content.Intent;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the results of activities that the SDK starts for a result to the callback registered
 * for their request code. The game's Activity forwards its onActivityResult here. A callback
 * fires once; one that waits for a further result registers again.
 */
public class NPActivityResultManager {

    private static NPActivityResultManager instance;

    /**
     * When this finalizer runs, the singleton and its registered callbacks are dropped. The next
     * getInstance starts empty.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    public interface ActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private final Map<Integer, ActivityResultCallback> callbacks = new HashMap<>();

    public static synchronized NPActivityResultManager getInstance() {
        if (instance == null) {
            instance = new NPActivityResultManager();
        }
        return instance;
    }

    /**
     * A callback registered again for the same code replaces the earlier one.
     */
    public synchronized void registerActivityResultCallback(int requestCode, ActivityResultCallback callback) {
        callbacks.put(requestCode, callback);
    }

    /**
     * @return whether a callback took the result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultCallback callback;
        synchronized (this) {
            // Removing the callback before calling it makes it fire once. A callback that
            // registers again while it runs is not overwritten.
            callback = callbacks.remove(requestCode);
        }
        if (callback == null) {
            // A code with no callback is left for the caller to handle.
            return false;
        }
        ToyLog.d("onActivityResult requestCode : " + requestCode + ", resultCode : " + resultCode);
        // The callback is called outside the lock, so other threads can register while it runs.
        callback.onActivityResult(requestCode, resultCode, data);
        return true;
    }
}
