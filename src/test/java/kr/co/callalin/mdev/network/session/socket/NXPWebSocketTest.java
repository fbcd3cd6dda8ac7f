package kr.co.callalin.mdev.network.session.socket;

import static org.junit.Assert.assertEquals;

import com.callalin.core.session.NXToySessionManager;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.standin.SessionPushServer;
import com.callalin.standin.ToyRoutes;
import com.callalin.test.Await;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.callalin.mdev.network.session.socket.model.NXPSessionMessage;

@RunWith(RobolectricTestRunner.class)
public class NXPWebSocketTest {

    private final SessionPushServer pushServer = SessionPushServer.startOnce();
    private final List<NXPSessionMessage> received = new ArrayList<>();
    private ActivityController<ExampleGameActivity> game;
    private ToyRoutes.User user;

    @Before
    public void setUp() {
        game = ExampleHost.startGame();
        user = ToyRoutes.createUser();
        // The socket links as the session's user, so the npsn and token are set before any
        // connect.
        NXToySessionManager.getInstance().getSession().setNpsn(user.npsn);
        NXToySessionManager.getInstance().getSession().setNPToken(user.npToken());
    }

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    private void connectAndLink() {
        NXPWebSocket socket = NXPWebSocket.getInstance();
        socket.initialize();
        socket.registerSessionMessageObserver(received::add);
        socket.updateUserInfo();
        // Waits until the server holds exactly one link for this user before anything is pushed.
        Await.until("the link", () -> pushServer.linkedClients(user.npsn) == 1);
    }

    private int acksOf(String id) {
        return Collections.frequency(pushServer.acks(), id);
    }

    @Test
    public void aPushedMessageReachesTheObserverOnce() {
        connectAndLink();

        String id = pushServer.push(user.npsn, "{\"gift\":1}");
        // A redelivered id is acked again but not passed on, so the ack count reaches 2 while the
        // observer sees 1 message.
        Await.until("the ack", () -> acksOf(id) == 1);
        pushServer.redeliver(id);
        Await.until("the second ack", () -> acksOf(id) == 2);

        assertEquals(1, received.size());
        assertEquals(id, received.get(0).id);
        assertEquals("UNICAST", received.get(0).type);
        assertEquals("{\"gift\":1}", received.get(0).payload);
    }

    @Test
    public void aMessageSeenBeforeARestartIsStillFiltered() {
        connectAndLink();
        String id = pushServer.push(user.npsn, "first");
        Await.until("the ack", () -> acksOf(id) == 1);

        // A new socket (as after a restart) reads the ids seen from the preferences.
        SdkReset.runFinalizer(NXPWebSocket.class.getName());
        Await.until("the old socket to close", () -> pushServer.linkedClients(user.npsn) == 0);
        received.clear();
        connectAndLink();
        pushServer.redeliver(id);
        String next = pushServer.push(user.npsn, "second");
        // Both the old id and the new one are acked before the received list is checked.
        Await.until("the acks", () -> acksOf(id) == 2 && acksOf(next) == 1);

        // Only the new message arrives; the redelivered id is filtered by the new socket too.
        assertEquals(1, received.size());
        assertEquals("second", received.get(0).payload);
    }
}
