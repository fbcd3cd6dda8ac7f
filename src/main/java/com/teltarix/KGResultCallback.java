package com.teltarix;

/**
 * Receives the result of an asynchronous game-platform call, on the main thread.
 */
public interface KGResultCallback<T> {
    /**
     * Gets failures as well as successes; the code in the result tells them apart.
     */
    void onResult(KGResult<T> result);
}
