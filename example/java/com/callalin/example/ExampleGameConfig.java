package com.callalin.example;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.android.NXPDefaultApplicationConfig;

/**
 * The example game's own settings, set before its process starts: where its servers are (here
 * the local stand-in server). Everything else comes from the manifest.
 */
public class ExampleGameConfig extends NXPDefaultApplicationConfig {
    private final String analyticsRegionHost;

    public ExampleGameConfig(String serverUrl) {
        super(NXPApplicationManager.getInstance());
        this.analyticsRegionHost = serverUrl;
    }

    @Override
    public String getAnalyticsRegionHost() {
        return analyticsRegionHost;
    }
}
