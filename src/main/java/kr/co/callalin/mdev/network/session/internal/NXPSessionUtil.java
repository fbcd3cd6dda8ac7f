package kr.co.callalin.mdev.network.session.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rules on the socket's state, and message parsing.
 */
public class NXPSessionUtil {

    /** A connection that is opening or open can be closed. */
    public static boolean canDisconnectable(NXPReadyState state) {
        // DISCONNECTING is left out, so a close already under way is not asked for again.
        return state == NXPReadyState.CONNECTING || state == NXPReadyState.CONNECTED;
    }

    public static boolean canNotDisconnectable(NXPReadyState state) {
        return !canDisconnectable(state);
    }

    /** No new connection while one is opening, open or closing. */
    public static boolean canNotConnectable(NXPReadyState state) {
        // NOT_YET_CONNECTED and DISCONNECTED are the only states that pass.
        return state == NXPReadyState.CONNECTING || state == NXPReadyState.CONNECTED || state == NXPReadyState.DISCONNECTING;
    }

    public static boolean isConnected(NXPReadyState state) {
        return state == NXPReadyState.CONNECTED;
    }

    public static boolean isNotConnected(NXPReadyState state) {
        return !isConnected(state);
    }

    /** The JSON object of the text, or null when it is none. */
    public static JSONObject stringToJsonObject(String text) {
        // NullPointerException covers a null text. Callers get null for null text, malformed JSON
        // or JSON that is not an object, such as "[1]".
        try {
            return new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
