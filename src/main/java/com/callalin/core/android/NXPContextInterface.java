package com.callalin.core.android;

import android.content.Context;

/**
 * Hands out the application's contexts.
 */
public interface NXPContextInterface {
    Context getApplicationContext();

    /**
     * NXPApplicationConfig uses only getApplicationContext, never this base context.
     */
    Context getBaseContext();
}
