package com.callalin.core.requestpostman.request;

import android.support.annotation.NonNull;

/**
 * Server URL for the push server.
 */
public class NXPPushServerURL extends NXPServerURL
{
    public static final String LIVE_URL = "https://push.example";
    public static final String QA_URL = "https://qa-push.example";
    public static final String PRE_URL = "https://stage-push.example";
    public static final String ALPHA_URL = "https://alpha-push.example";

    @Override
    @NonNull
    public String getUrl()
    {
        // Any environment without a case here, Live included, falls to LIVE_URL, so adding an
        // Environment constant means adding a case.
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
