package com.callalin.core.socket;

/**
 * Lets a socket be torn down when the SDK is reset.
 */
public interface WebSocketTestSupportInterface {

    void dispose();
}
