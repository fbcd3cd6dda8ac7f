package kr.co.callalin.mdev.network.session.socket;

import org.json.JSONObject;

import kr.co.callalin.mdev.network.session.internal.NXPSessionUtil;

/**
 * A message whose type is LINK_ACK or UNLINK_ACK is the server's ack.
 */
public class NXPWebSocketMessageProcessing implements NXPWebSocketMessagePostProcessingInterface {

    @Override
    public boolean isServerAck(String message) {
        JSONObject json = NXPSessionUtil.stringToJsonObject(message);
        // Text that is not a JSON object, or null, is never taken as an ack.
        if (json == null) {
            return false;
        }
        String type = json.optString(NXPWebSocketManager.KEY_MESSAGE_TYPE);
        return NXPWebSocketManager.KEY_LINK.equals(type) || NXPWebSocketManager.KEY_UNLINK.equals(type);
    }
}
