/*
 * Maps the active environment to the base address of the community API server, with no path
 * appended. getEnvironment prefers the class's static environment override and falls back to
 * getDefaultEnvironment when it is null; getUrl switches on that result.
 */
package com.callalin.core.requestpostman.request;

import android.support.annotation.NonNull;

/**
 * Server URL for community API server.
 */
public class NXPCommunityServerURL extends NXPServerURL {
    private static final String LIVE_URL_WITHOUT_PATH = "https://forum.example";
    private static final String QA_URL_WITHOUT_PATH = "https://qa-forum.example";
    private static final String PRE_URL_WITHOUT_PATH = "https://stage-forum.example";
    private static final String ALPHA_URL_WITHOUT_PATH = "https://alpha-forum.example";
    /**
     * Private to this class and null unless set, so the inherited default environment applies.
     */
    private static Environment communityServerEnv;

    /**
     * Get community server url
     *
     * @return server url
     */
    @Override
    @NonNull
    public String getUrl() {
        Environment environment = getEnvironment();

        switch (environment) {
            case Live:
                return LIVE_URL_WITHOUT_PATH;
            case QA:
                return QA_URL_WITHOUT_PATH;
            case Pre:
                return PRE_URL_WITHOUT_PATH;
            case Alpha:
                return ALPHA_URL_WITHOUT_PATH;
            // Unlisted environments resolve to the live address.
            default:
                return LIVE_URL_WITHOUT_PATH;
        }
    }

    @Override
    @NonNull
    public Environment getEnvironment() {
        return communityServerEnv == null ? getDefaultEnvironment() : communityServerEnv;
    }
}
