package com.callalin.test;

import java.lang.reflect.Field;

/**
 * Robolectric keeps one class loader for many tests, so the SDK's static singletons outlive the
 * Application they were bound to. Called after each test, this drops the lifecycle managers that
 * bind to the Application, so that the next test's Application gets its own.
 */
public final class SdkReset {

    private SdkReset() {}

    public static void afterTest() {
        clear("com.callalin.core.android.NXPActivityLifecycleCallbackManager", "instance");
        clear("com.callalin.core.android.NXPProcessLifecycleCallbackManager", "instance");
        // The lifecycle AAR registers its Activity callbacks on the first Application only; let the
        // next test's Application get them too.
        try {
            Field dispatcher = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
            dispatcher.setAccessible(true);
            ((java.util.concurrent.atomic.AtomicBoolean) dispatcher.get(null)).set(false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        clear("com.igaworks.adpopcorn.cores.AdPopcornCore", "instance");
        clear("com.igaworks.adpopcorn.cores.AdPopcornCore", "campaigns");
        clear("com.igaworks.adpopcorn.cores.common.Campaign", "instance");
        clear("com.igaworks.impl.CommonFrameworkFactory", "framework");
    }

    private static void clear(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
