package com.teltarix.manager;

import android.os.AsyncTask;

/**
 * Runs the platform's blocking calls in the background, several at a time (one blocking call
 * must not hold up another).
 */
public final class AsyncTaskManager {

    private AsyncTaskManager() {}

    public static void execute(AsyncTask<Object, Integer, ?> task) {
        // The thread pool, not AsyncTask's serial default, so a slow blocking call does not hold
        // up the others.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
