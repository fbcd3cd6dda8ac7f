/*
 * Runs NXPToySerialTask instances one after another on a single executor thread. The lock makes
 * submit and both shutdown methods read and replace the executor field one at a time.
 */
package com.callalin.core.concurrent;

import com.callalin.core.toylog.ToyLog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class NXPToySerialTaskQueue {
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Object lock = new Object();

    public Future<?> submit(NXPToySerialTask<?, ?> task) {
        synchronized (lock) {
            // After either shutdown the field is null, so the next submit starts a fresh
            // single-thread executor instead of being rejected.
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }

            ToyLog.dd(executor + " submit. task:" + task);
            return executor.submit(task);
        }
    }

    public void shutdown() {
        synchronized (lock) {
            if (executor != null) {
                ToyLog.dd(executor + " shutdown.");
                executor.shutdown();
                executor = null;
            }
        }
    }

    public List<Runnable> shutdownNow() {
        synchronized (lock) {
            if (executor != null) {
                ToyLog.dd(executor + " shutdownNow.");

                // Interrupts the running task, whose latch wait then ends through the caught
                // InterruptedException, and returns the tasks that never started; shutdown instead
                // lets queued tasks finish.
                List<Runnable> tasks = executor.shutdownNow();
                executor = null;
                return tasks;
            }

            return Collections.emptyList();
        }
    }
}
