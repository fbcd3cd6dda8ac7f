package com.teltarix.util;

/**
 * Times one call, for the client API log.
 */
public final class Stopwatch {
    private final String name;
    private final long startNanos;
    /**
     * 0 until stop() is called.
     */
    private long durationMs;

    private Stopwatch(String name) {
        this.name = name;
        this.startNanos = System.nanoTime();
    }

    public static Stopwatch start(String name) {
        return new Stopwatch(name);
    }

    public void stop() {
        // Whole milliseconds, truncated: 1,999,999 ns gives 1. Calling stop() again measures anew
        // from the same start.
        durationMs = (System.nanoTime() - startNanos) / 1000000L;
    }

    public String getName() {
        return name;
    }

    public long getDurationMs() {
        return durationMs;
    }
}
