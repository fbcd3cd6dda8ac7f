package com.callalin.nexonanalyticssdk.core;

import android.content.Context;

/**
 * Holds the application context the engine was initialized with.
 */
public class NxContextManager {
    private static final NxContextManager INSTANCE = new NxContextManager();

    /**
     * volatile so the context set by initialize is visible on the engine's other threads. It is
     * null before initialize.
     */
    private volatile Context context;

    private NxContextManager() {
    }

    public static NxContextManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
