package com.callalin.standin;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * STAND-IN for name resolution, as a hosts file pointing names at this machine: the placeholder
 * hosts that the code names (reserved names ending in ".example") resolve to the stand-in server.
 * A request to http(s)://HOST/PATH goes to the server as http://127.0.0.1:PORT/HOST/PATH, so
 * routes are registered under "/HOST/". Other hosts keep the JDK's own handlers.
 * <p>
 * It is java.net.URL's stream handler factory, which a JVM takes once; the server it points at is
 * a system property, so the latest stand-in server started in the JVM is the one reached.
 */
public final class StandInHosts {

    private static final String SERVER_PROPERTY = "com.callalin.standin.server";
    // Made before the factory is set, so that they hold the JDK's own handlers.
    private static final URL HTTP = url("http://localhost/");
    private static final URL HTTPS = url("https://localhost/");

    private StandInHosts() {}

    public static synchronized void resolveTo(String serverUrl) {
        if (System.getProperty(SERVER_PROPERTY) == null) {
            URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) || "https".equals(protocol) ? new Handler() : null);
        }
        System.setProperty(SERVER_PROPERTY, serverUrl);
    }

    private static URL url(String spec) {
        try {
            return new URL(spec);
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            if (url.getHost().endsWith(".example")) {
                return new URL(HTTP, System.getProperty(SERVER_PROPERTY) + "/" + url.getHost() + url.getFile()).openConnection();
            }
            return new URL("https".equals(url.getProtocol()) ? HTTPS : HTTP, url.toExternalForm()).openConnection();
        }
    }
}
