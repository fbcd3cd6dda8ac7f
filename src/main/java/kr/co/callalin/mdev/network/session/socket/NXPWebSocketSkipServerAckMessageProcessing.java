package kr.co.callalin.mdev.network.session.socket;

/**
 * Treats no message as the server's ack.
 */
public class NXPWebSocketSkipServerAckMessageProcessing implements NXPWebSocketMessagePostProcessingInterface {

    @Override
    public boolean isServerAck(String message) {
        // Every message, acks included, then goes on as one of the server's messages.
        return false;
    }
}
