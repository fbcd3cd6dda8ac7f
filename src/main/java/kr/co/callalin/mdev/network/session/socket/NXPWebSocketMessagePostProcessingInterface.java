package kr.co.callalin.mdev.network.session.socket;

/**
 * Tells the server's acks of LINK/UNLINK apart from its messages.
 */
public interface NXPWebSocketMessagePostProcessingInterface {

    /**
     * Must answer for any text, malformed or null included; NXPWebSocketMessageProcessing answers
     * false for those.
     */
    boolean isServerAck(String message);
}
