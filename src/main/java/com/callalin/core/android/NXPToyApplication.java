package com.callalin.core.android;

import android.app.Application;
import android.content.Context;

/**
 * The SDK's Application: a game names it (or a subclass) in its manifest's application tag so
 * that the SDK starts with the process.
 */
public class NXPToyApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so the base context is attached. The manager gets it before onCreate.
        NXPApplicationManager.getInstance().onAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Called after super.onCreate, so the manager starts once the Application is fully
        // created.
        NXPApplicationManager.getInstance().onCreate(this);
    }
}
