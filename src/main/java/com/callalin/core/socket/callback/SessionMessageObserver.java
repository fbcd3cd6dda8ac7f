package com.callalin.core.socket.callback;

/**
 * Receives each session message as its JSON text.
 */
public interface SessionMessageObserver {

    /**
     * Gets the raw JSON text; parsing is left to the observer.
     */
    void onMessage(String message);
}
