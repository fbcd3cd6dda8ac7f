package kr.co.callalin.mdev.network.session.internal;

/**
 * State of the session socket's connection.
 */
public enum NXPReadyState {
    /**
     * NOT_YET_CONNECTED and DISCONNECTED are the only states that allow a new connection (see
     * NXPSessionUtil.canNotConnectable).
     */
    NOT_YET_CONNECTED, CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED
}
