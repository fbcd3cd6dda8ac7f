package com.callalin.core.requestpostman.request;

import android.support.annotation.NonNull;

import com.callalin.core.android.NXPApplicationConfigManager;

/**
 * A server's base URL, chosen by environment. The environment is the application config's
 * default environment, or Live when the config sets none.
 */
public abstract class NXPServerURL {

    public enum Environment {
        Live, QA, Pre, Alpha
    }

    @NonNull
    public abstract String getUrl();

    @NonNull
    public abstract Environment getEnvironment();

    @NonNull
    protected Environment getDefaultEnvironment() {
        // The config may leave this unset; mapping null to Live keeps the subclasses' switch from
        // throwing NullPointerException.
        Environment environment = NXPApplicationConfigManager.getInstance().getDefaultServerEnvironment();
        return environment == null ? Environment.Live : environment;
    }
}
