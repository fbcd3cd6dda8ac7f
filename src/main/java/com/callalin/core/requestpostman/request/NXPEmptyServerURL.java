package com.callalin.core.requestpostman.request;

import android.support.annotation.NonNull;

/**
 * Server URL of a server type that has no default server: an empty URL.
 */
public class NXPEmptyServerURL extends NXPServerURL
{
    @Override
    @NonNull
    public String getUrl()
    {
        // Empty in every environment, so appending a path to it gives just the path.
        return "";
    }

    @Override
    @NonNull
    public Environment getEnvironment()
    {
        return getDefaultEnvironment();
    }
}
