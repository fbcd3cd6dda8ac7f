package com.teltarix.util;

import java.util.concurrent.CountDownLatch;

/**
 * Lets a worker thread wait for an asynchronous answer: lock() blocks until another thread has
 * set the content and called unlock().
 */
public final class MutexLock {
    /**
     * Counts down once: after the first unlock() every lock() returns at once, so one lock serves
     * one answer.
     */
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile Object content;

    private MutexLock() {}

    public static MutexLock createLock() {
        return new MutexLock();
    }

    public void lock() throws InterruptedException {
        latch.await();
    }

    public void unlock() {
        latch.countDown();
    }

    /**
     * Set the content before unlock(); the waiter reads it right after lock() returns.
     */
    public void setContent(Object content) {
        this.content = content;
    }

    public Object getContent() {
        return content;
    }
}
