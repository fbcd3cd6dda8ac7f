package com.callalin.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * STAND-IN, not the real servers: one local HTTP server (loopback, a free port) that plays the
 * game's servers the SDK calls. Each area registers its routes (a {@link Routes} in ROUTES), which
 * decode what the SDK sends and answer from their own small state.
 * <p>
 * The example and the tests start it and point the SDK's settings at {@link #url()}.
 */
public final class StandInServer {

    /** A set of routes of one server the SDK talks to. */
    public interface Routes {
        void register(StandInServer server);
    }

    private static final List<Routes> ROUTES = Arrays.asList(
            new ToyRoutes(),
            new AccountRoutes(),
            new OfferwallRoutes(),
            new AnalyticsRoutes(),
            new ScreenRoutes(),
            new WebRoutes(),
            new StoreRoutes(),
            new PolicyRoutes(),
            new PatchRoutes(),
            new PushRoutes(),
            new SignInRoutes(),
            new KakaoRoutes(),
            new MemberAccountRoutes()
    );

    private static StandInServer running;

    private final HttpServer server;

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        }));
        for (Routes routes : ROUTES) {
            routes.register(this);
        }
        server.start();
    }

    /**
     * Starts the server once per process and answers it.
     */
    public static synchronized StandInServer start() {
        if (running == null) {
            try {
                running = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException("The stand-in server could not start.", e);
            }
        }
        return running;
    }

    /** The base URL, e.g. http://127.0.0.1:40123 (no trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves every request whose path starts with the path. */
    public void route(String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                respond(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
    }

    public static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    public static void respond(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void respondJson(HttpExchange exchange, int status, String json) throws IOException {
        respond(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
