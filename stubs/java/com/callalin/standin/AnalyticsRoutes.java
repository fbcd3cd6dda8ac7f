package com.callalin.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * STAND-IN, not the real analytics servers: the log collector (POST /client.all, a JSON array of
 * logs or one log, stored as sent; a test may make it refuse), the time-sync route (GET /timesync: this machine's time, the
 * collector's address, the caller's address) and the config route (GET /config: this collector
 * as the log server).
 */
public final class AnalyticsRoutes implements StandInServer.Routes {

    private static final Gson gson = new Gson();
    private static final Type LOG_LIST = new TypeToken<List<Map<String, Object>>>() {}.getType();
    private static final Type LOG = new TypeToken<Map<String, Object>>() {}.getType();

    private static final List<Map<String, Object>> received = Collections.synchronizedList(new ArrayList<>());
    private static volatile boolean collecting = true;

    @Override
    public void register(StandInServer server) {
        server.route("/client.all", AnalyticsRoutes::collect);
        server.route("/timesync", AnalyticsRoutes::timeSync);
        server.route("/config", AnalyticsRoutes::config);
    }

    /** The logs the collector took so far, oldest first. */
    public static List<Map<String, Object>> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Forgets what was received; the collector takes logs again. */
    public static void clear() {
        received.clear();
        collecting = true;
    }

    /** While false, the collector answers 503 and keeps nothing (a collector that is down). */
    public static void setCollecting(boolean collecting) {
        AnalyticsRoutes.collecting = collecting;
    }

    private static void collect(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.respond(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        if (!collecting) {
            StandInServer.respond(exchange, 503, "text/plain", "collector down".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonElement body = JsonParser.parseString(new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8));
        if (body.isJsonArray()) {
            received.addAll(gson.fromJson(body, LOG_LIST));
        } else if (body.isJsonObject()) {
            received.add(gson.fromJson(body, LOG));
        } else {
            StandInServer.respond(exchange, 400, "text/plain", "not a log".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StandInServer.respond(exchange, 200, "text/plain", new byte[0]);
    }

    private static void timeSync(HttpExchange exchange) throws IOException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> answer = new HashMap<>();
        answer.put("nxlogFlag", true);
        answer.put("logServer", "http://" + exchange.getRequestHeaders().getFirst("Host"));
        answer.put("syncedTime", format.format(System.currentTimeMillis()));
        answer.put("ipAddress", exchange.getRemoteAddress().getAddress().getHostAddress());
        StandInServer.respondJson(exchange, 200, gson.toJson(answer));
    }

    private static void config(HttpExchange exchange) throws IOException {
        Map<String, Object> logServer = new HashMap<>();
        logServer.put("default-protocol", "http");
        logServer.put("address-list", Collections.singletonList(exchange.getRequestHeaders().getFirst("Host")));
        StandInServer.respondJson(exchange, 200, gson.toJson(Collections.singletonMap("log-server", logServer)));
    }
}
