package kr.co.callalin.mdev.network.session.socket.model;

/**
 * A message from the session server.
 */
public class NXPSessionMessage {

    public String type;
    public String id;
    public String payload;
    public String publishTimestamp;

    /**
     * id and publishTimestamp stay null unless they are set after construction.
     */
    public NXPSessionMessage(String type, String payload) {
        this.type = type;
        this.payload = payload;
    }
}
