package com.callalin.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN, not the real session server: the session push server that NXPWebSocketManager talks
 * to, on loopback (a free port). A client connects to {@link #url()} + its uuid, links itself to
 * a user with {"type":"LINK","npToken":…} (answered LINK_ACK when the token is a user's current
 * one at {@link ToyRoutes}) and unlinks with UNLINK (UNLINK_ACK). The server pushes UNICAST
 * messages to a user's linked clients and records the clients' ACKs; pings are answered by the
 * library.
 */
public final class SessionPushServer extends WebSocketServer {

    private static SessionPushServer running;

    private final CountDownLatch started = new CountDownLatch(1);
    private final AtomicInteger nextMessageId = new AtomicInteger(1);
    private final Map<WebSocket, Long> linkedNpsn = new ConcurrentHashMap<>();
    private final Map<String, String> sentMessages = new ConcurrentHashMap<>();
    private final List<String> acks = new CopyOnWriteArrayList<>();

    private SessionPushServer() {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        setDaemon(true);
        setReuseAddr(true);
    }

    /** Starts the server once per process and answers it. */
    public static synchronized SessionPushServer startOnce() {
        if (running == null) {
            SessionPushServer server = new SessionPushServer();
            server.start();
            try {
                if (!server.started.await(10, TimeUnit.SECONDS)) {
                    throw new IllegalStateException("The session push server did not start.");
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            running = server;
        }
        return running;
    }

    /** The URL the client appends its uuid to, e.g. ws://127.0.0.1:40125/ */
    public String url() {
        return "ws://127.0.0.1:" + getPort() + "/";
    }

    /** How many clients are linked to the user. */
    public int linkedClients(long npsn) {
        int count = 0;
        for (Long linked : linkedNpsn.values()) {
            if (linked == npsn) {
                count++;
            }
        }
        return count;
    }

    /** Pushes a message to the user's linked clients; answers its id. */
    public String push(long npsn, String payload) {
        JsonObject message = new JsonObject();
        message.addProperty("type", "UNICAST");
        message.addProperty("id", "msg-" + nextMessageId.getAndIncrement());
        message.addProperty("payload", payload);
        message.addProperty("publishTimestamp", String.valueOf(System.currentTimeMillis()));
        message.addProperty("npsn", npsn);
        String id = message.get("id").getAsString();
        sentMessages.put(id, message.toString());
        redeliver(id);
        return id;
    }

    /** Sends a message again, as the server does when a client's ACK did not reach it. */
    public void redeliver(String id) {
        String message = sentMessages.get(id);
        long npsn = JsonParser.parseString(message).getAsJsonObject().get("npsn").getAsLong();
        for (Map.Entry<WebSocket, Long> entry : linkedNpsn.entrySet()) {
            if (entry.getValue() == npsn) {
                entry.getKey().send(message);
            }
        }
    }

    /** The ids the clients acknowledged, in order (one entry per ACK). */
    public List<String> acks() {
        return acks;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        linkedNpsn.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        String type = message.get("type").getAsString();
        if ("LINK".equals(type)) {
            ToyRoutes.User user = ToyRoutes.userOfToken(message.get("npToken").getAsString());
            if (user != null) {
                linkedNpsn.put(conn, user.npsn);
                conn.send("{\"type\":\"LINK_ACK\"}");
            }
        } else if ("UNLINK".equals(type)) {
            linkedNpsn.remove(conn);
            conn.send("{\"type\":\"UNLINK_ACK\"}");
        } else if ("ACK".equals(type)) {
            acks.add(message.get("id").getAsString());
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }
}
