package com.callalin.core.requestpostman.request;

import android.support.annotation.NonNull;

/**
 * Server URL for the web pages of the game server.
 */
public class NXPPageServerURL extends NXPServerURL
{
    public static final String LIVE_URL = "https://page.example";
    public static final String QA_URL = "https://qa-page.example";
    public static final String PRE_URL = "https://stage-page.example";
    public static final String ALPHA_URL = "https://alpha-page.example";

    @Override
    @NonNull
    public String getUrl()
    {
        // Live and any environment not listed here get LIVE_URL; a new Environment constant needs
        // its own case to get a URL of its own.
        switch (getEnvironment()) {
            case QA:
                return QA_URL;
            case Pre:
                return PRE_URL;
            case Alpha:
                return ALPHA_URL;
            default:
                return LIVE_URL;
        }
    }

    @Override
    @NonNull
    public Environment getEnvironment()
    {
        return getDefaultEnvironment();
    }
}
