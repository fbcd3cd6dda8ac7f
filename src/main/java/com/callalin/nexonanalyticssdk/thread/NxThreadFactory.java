package com.callalin.nexonanalyticssdk.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the engine's worker threads; they do not keep the process alive.
 */
public class NxThreadFactory implements ThreadFactory {
    /**
     * Static, so names stay unique across all factories: NxAnalytics-1, NxAnalytics-2, and so on.
     */
    private static final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "NxAnalytics-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
