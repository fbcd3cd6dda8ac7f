/*
 * Base for a task that a worker thread runs to completion one at a time. run calls startTask and
 * then blocks until onComplete counts the latch down, so a queued task behind it waits for the
 * asynchronous result. onComplete posts dispatchResult with the stored callback to the main looper
 * before releasing the worker.
 */
package com.callalin.core.concurrent;

import android.os.Handler;
import android.os.Looper;

import com.callalin.core.toylog.ToyLog;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public abstract class NXPToySerialTask<T, R> implements Runnable {
    private T callback;
    private final CountDownLatch countDownLatch = new CountDownLatch(1);

    public NXPToySerialTask(T callback) {
        this.callback = callback;
    }

    public abstract void startTask();

    public abstract void dispatchResult(T callback, R result);

    @Override
    public void run() {
        try {
            startTask();
            countDownLatch.await();
        } catch (Exception e) {
            ToyLog.e("SerialTask exception occurred.", "stackTrace", Arrays.toString(e.getStackTrace()));
        }
    }

    public void onComplete(final R result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dispatchResult(callback, result);
            }
        });
        countDownLatch.countDown();
    }
}
