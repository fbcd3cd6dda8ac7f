package com.callalin.example;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.requestpostman.request.NXPServerURL;

import java.util.Locale;

import kr.co.callalin.npaccount.NXPToyApplicationConfig;

/**
 * The example game's config, which it sets with NXPApplicationConfigManager.setApplicationConfig:
 * every server of the SDK is at the game's (stand-in) servers; the rest comes from the manifest.
 * The SDK saves it as JSON and reads it back at the next start.
 */
public class ExampleConfig extends NXPToyApplicationConfig {

    private final String serverUrl;
    private final String sessionUrl;

    /**
     * @param serverUrl  the HTTP server, e.g. http://127.0.0.1:40123; each server type has its own
     *                   path under it (Bolt at /bolt, Push at /push, ...)
     * @param sessionUrl the session push server, e.g. ws://127.0.0.1:40125/
     */
    public ExampleConfig(String serverUrl, String sessionUrl) {
        // The application manager supplies the contexts. It also serves as the fallback once the
        // config has been read back from JSON.
        super(NXPApplicationManager.getInstance());
        this.serverUrl = serverUrl;
        this.sessionUrl = sessionUrl;
    }

    /** The analytics engine's log server is the stand-in server too. */
    @Override
    public String getAnalyticsRegionHost() {
        return serverUrl;
    }

    /** Play Games codes are exchanged at the stand-in's OAuth token endpoint. */
    @Override
    public String getGoogleOAuthTokenUrl() {
        return serverUrl + "/oauth/token";
    }

    @Override
    public NXPServerURL getServerURL(ServerType serverType) {
        // A new FixedServerURL is built on every call, so changing serverUrl or sessionUrl takes
        // effect with no cached URLs.
        switch (serverType) {
            case Session:
                // Session is the only type that uses the separate WebSocket URL as it is, with no
                // path added.
                return new FixedServerURL(sessionUrl);
            // NexonJapan is served at "/japan", not at its lowercased name "/nexonjapan".
            case NexonJapan:
                return new FixedServerURL(serverUrl + "/japan");
            // Every other type's path is its enum name in lower case, e.g. StoreVerify at
            // serverUrl + "/storeverify". Locale.ROOT keeps the path the same whatever the device
            // locale.
            default:
                return new FixedServerURL(serverUrl + "/" + serverType.name().toLowerCase(Locale.ROOT));
        }
    }

    private static class FixedServerURL extends NXPServerURL {
        private final String url;

        FixedServerURL(String url) {
            this.url = url;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public Environment getEnvironment() {
            return getDefaultEnvironment();
        }
    }
}
