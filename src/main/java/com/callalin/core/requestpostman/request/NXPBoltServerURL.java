package com.callalin.core.requestpostman.request;

import android.support.annotation.NonNull;

/**
 * Server URL for the game server (Bolt).
 */
public class NXPBoltServerURL extends NXPServerURL
{
    public static final String LIVE_URL = "https://toy.example";
    public static final String QA_URL = "https://qa-toy.example";
    public static final String PRE_URL = "https://stage-toy.example";
    public static final String ALPHA_URL = "https://alpha-toy.example";

    @Override
    @NonNull
    public String getUrl()
    {
        // LIVE_URL covers Live and every environment not listed here, so a new Environment
        // constant needs its own case.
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
