/*
 * Resolves the base address of the arena page server for the active environment: getEnvironment
 * takes the class's own static override when it is set and otherwise the inherited default, and
 * getUrl maps that value onto one of the four address constants.
 */
package com.callalin.core.requestpostman.request;

import android.support.annotation.NonNull;

public class NXPArenaPageServerURL extends NXPServerURL
{
    public static final String LIVE_ARENA_URL = "https://arena.example";
    public static final String QA_ARENA_URL = "https://test-arena.example";
    public static final String PRE_ARENA_URL = "https://arena.example";
    public static final String ALPHA_ARENA_URL = "https://arena.example";

    private static Environment arenaServerEnv;

    @Override
    @NonNull
    public String getUrl()
    {
        Environment environment = getEnvironment();

        // Any environment value without its own case falls back to the live address.
        switch (environment) {
            case Live:
                return LIVE_ARENA_URL;
            case QA:
                return QA_ARENA_URL;
            case Pre:
                return PRE_ARENA_URL;
            case Alpha:
                return ALPHA_ARENA_URL;
            default:
                return LIVE_ARENA_URL;
        }
    }

    @Override
    @NonNull
    public Environment getEnvironment()
    {
        return arenaServerEnv == null ? getDefaultEnvironment() : arenaServerEnv;
    }

}
