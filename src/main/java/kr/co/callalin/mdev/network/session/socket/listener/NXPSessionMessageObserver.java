package kr.co.callalin.mdev.network.session.socket.listener;

import kr.co.callalin.mdev.network.session.socket.model.NXPSessionMessage;

/**
 * Receives the messages the session server pushes (on the main thread).
 */
public interface NXPSessionMessageObserver {

    /**
     * Runs on the main thread, so long work here holds up the UI.
     */
    void onMessage(NXPSessionMessage message);
}
