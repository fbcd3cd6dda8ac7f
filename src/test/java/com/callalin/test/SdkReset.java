package com.callalin.test;

import com.callalin.platform.NXPFinalizer;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Robolectric keeps one class loader for many tests, so the SDK's static singletons outlive the
 * Application they were bound to. Called after each test, this drops the lifecycle managers that
 * bind to the Application, so that the next test's Application gets its own, and closes the
 * session socket.
 */
public final class SdkReset {

    private SdkReset() {}

    public static void afterTest() {
        runFinalizer("kr.co.callalin.mdev.network.session.socket.NXPWebSocket");
        clear("com.callalin.core.android.NXPActivityLifecycleCallbackManager", "instance");
        clear("com.callalin.core.android.NXPProcessLifecycleCallbackManager", "instance");
        // lifecycle-process hooks its Activity callbacks into the first Application only.
        try {
            Field initialized = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
            initialized.setAccessible(true);
            ((AtomicBoolean) initialized.get(null)).set(false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the singleton's own reset, its static "finalizer" (as NXPDisposalUtil does). */
    public static void runFinalizer(String className) {
        try {
            Field field = Class.forName(className).getDeclaredField("finalizer");
            field.setAccessible(true);
            ((NXPFinalizer) field.get(null)).finalize();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
