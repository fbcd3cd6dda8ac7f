package com.callalin.platform.store;

/**
 * Thrown when the store is used before it is set up or the app lacks what the store needs.
 */
public class NexonStoreException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it; the message says what is missing.
     */
    public NexonStoreException(String message) {
        super(message);
    }
}
