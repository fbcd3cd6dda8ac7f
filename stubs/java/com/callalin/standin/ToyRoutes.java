package com.callalin.standin;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.request.NXToyCreateNPTokenRequest;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * STAND-IN, not the real game server: the game server ("Bolt") under {@link #PATH}. A Bolt request
 * carries the user's npsn in the clear, and the npparams header (hex) and the body enciphered with
 * the project's NXCrypto keyed from that npsn. Each route decodes both, checks the npToken of
 * npparams against its users and answers enciphered the same way.
 * <p>
 * Errors come back as a game server gives them: a request it cannot read is a 500, an unknown user
 * or token a 4xx with an error JSON, and an expired token errorCode TOYSERVER_TOKEN_EXPIRED, which
 * {@link NXToyCreateNPTokenRequest} clears by issuing a new token. Other areas add their Bolt routes
 * with {@link #bolt}.
 */
public final class ToyRoutes implements StandInServer.Routes {

    public static final String PATH = "/bolt";

    /** Answers a decoded request of a known user; errorCode 0 is added when the answer has none. */
    public interface BoltHandler {
        JsonObject answer(User user, JsonObject body);
    }

    public static final class User {
        public final long npsn;
        private volatile String npToken;
        private volatile boolean tokenExpired;
        private final AtomicInteger tokensIssued = new AtomicInteger();

        private User(long npsn) {
            this.npsn = npsn;
            issueToken();
        }

        public String npToken() {
            return npToken;
        }

        public int tokensIssued() {
            return tokensIssued.get();
        }

        /** The user's token expires, as it does after a while on the server. */
        public void expireToken() {
            tokenExpired = true;
        }

        /** A new token for the user, as a call that renews it gives one. */
        public String issueToken() {
            npToken = UUID.randomUUID().toString();
            tokenExpired = false;
            tokensIssued.incrementAndGet();
            return npToken;
        }
    }

    private static final class Route {
        final NXToyCryptoType cryptoType;
        final boolean needsLiveToken;
        final BoltHandler handler;
        final boolean open;

        Route(NXToyCryptoType cryptoType, boolean needsLiveToken, BoltHandler handler, boolean open) {
            this.cryptoType = cryptoType;
            this.needsLiveToken = needsLiveToken;
            this.handler = handler;
            this.open = open;
        }
    }

    private static final AtomicLong NEXT_NPSN = new AtomicLong(100001);
    private static final Map<Long, User> USERS = new ConcurrentHashMap<>();
    private static final Map<String, Route> BOLT_ROUTES = new ConcurrentHashMap<>();

    static {
        // An expired token still identifies its user here; the answer is the user's new token.
        bolt(NXToyCreateNPTokenRequest.PATH, NXToyCryptoType.AES, false, (user, body) -> {
            JsonObject result = new JsonObject();
            result.addProperty("npToken", user.issueToken());
            JsonObject answer = new JsonObject();
            answer.add("result", result);
            return answer;
        });
    }

    /** A new user with a first token, as a sign-in gives one. */
    public static User createUser() {
        User user = new User(NEXT_NPSN.getAndIncrement());
        USERS.put(user.npsn, user);
        return user;
    }

    /** The user whose current token this is, or null. */
    public static User userOfToken(String npToken) {
        for (User user : USERS.values()) {
            if (user.npToken.equals(npToken)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Serves PATH + path. needsLiveToken: an expired token is answered with TOYSERVER_TOKEN_EXPIRED.
     */
    public static void bolt(String path, NXToyCryptoType cryptoType, boolean needsLiveToken, BoltHandler handler) {
        BOLT_ROUTES.put(path, new Route(cryptoType, needsLiveToken, handler, false));
    }

    /**
     * Serves PATH + path also to a device with no user signed in (npsn 0 or unknown): the handler
     * then gets a null user. A known user's token is still checked.
     */
    public static void boltOpen(String path, NXToyCryptoType cryptoType, BoltHandler handler) {
        BOLT_ROUTES.put(path, new Route(cryptoType, false, handler, true));
    }

    @Override
    public void register(StandInServer server) {
        server.route(PATH + "/", this::serve);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PATH.length());
        Route route = BOLT_ROUTES.get(path);
        if (route == null) {
            error(exchange, 404, NXToyErrorCode.UNSUPPORTED, "Unknown API.", path);
            return;
        }

        NXCrypto crypto = new NXCrypto();
        long npsn;
        JsonObject params;
        JsonObject body;
        try {
            npsn = Long.parseLong(exchange.getRequestHeaders().getFirst("npsn"));
            byte[] paramBytes = crypto.decrypt(NXByteUtil.HexStringToBytes(exchange.getRequestHeaders().getFirst("npparams")), route.cryptoType, npsn);
            params = JsonParser.parseString(new String(paramBytes, StandardCharsets.UTF_8)).getAsJsonObject();
            byte[] bodyBytes = crypto.decrypt(StandInServer.readBody(exchange), route.cryptoType, npsn);
            body = JsonParser.parseString(new String(bodyBytes, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            error(exchange, 500, NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR, "Internal server error.", "Cannot read the request: " + e);
            return;
        }

        User user = USERS.get(npsn);
        if (user == null && !route.open) {
            error(exchange, 400, NXToyErrorCode.INVALID_NPSN, "Unknown user.", "npsn " + npsn);
            return;
        }
        if (user != null && (!params.has("npToken") || params.get("npToken").isJsonNull() || !params.get("npToken").getAsString().equals(user.npToken))) {
            error(exchange, 400, NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID, "Invalid token.", "npsn " + npsn);
            return;
        }

        JsonObject answer;
        if (route.needsLiveToken && user.tokenExpired) {
            answer = errorJson(NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED, "Token expired.", "npsn " + npsn);
        } else {
            answer = route.handler.answer(user, body);
            if (!answer.has("errorCode")) {
                answer.addProperty("errorCode", NXToyErrorCode.SUCCESS.getCode());
                answer.addProperty("errorText", "");
                answer.addProperty("errorDetail", "");
            }
        }
        byte[] sealed = crypto.encrypt(answer.toString().getBytes(StandardCharsets.UTF_8), route.cryptoType, npsn);
        StandInServer.respond(exchange, 200, "application/octet-stream", sealed);
    }

    private static JsonObject errorJson(NXToyErrorCode code, String text, String detail) {
        JsonObject json = new JsonObject();
        json.addProperty("errorCode", code.getCode());
        json.addProperty("errorText", text);
        json.addProperty("errorDetail", detail);
        return json;
    }

    private static void error(HttpExchange exchange, int status, NXToyErrorCode code, String text, String detail) throws IOException {
        StandInServer.respondJson(exchange, status, errorJson(code, text, detail).toString());
    }
}
