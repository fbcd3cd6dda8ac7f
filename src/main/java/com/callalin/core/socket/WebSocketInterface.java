package com.callalin.core.socket;

import com.callalin.core.socket.callback.SessionMessageObserver;

import java.util.Map;

/**
 * The session push socket as NXPWebSocket drives it.
 */
public interface WebSocketInterface {

    void initialize(String uuid);

    /** Links the socket to the user of userInfo's "npToken"; null unlinks. */
    void setUserInfo(Map<String, Object> userInfo) throws IllegalArgumentException;

    /**
     * Observers get each message as JSON text; unregistering takes the same instance that was
     * registered.
     */
    void registerMessageObserver(SessionMessageObserver observer);

    void unregisterMessageObserver(SessionMessageObserver observer);

    void setDebuggingMode(boolean isDebugging);

    void skipServerAckProcessing(boolean skipServerAck);
}
