package com.callalin.test;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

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
        // The patcher's folder, resolved from the first Application's files dir and its config.
        clear("com.callalin.pub.bar.PatchFileManager", "defaultDir");
        // lifecycle-process sets up the Activities of the first Application only: again for the next.
        ((AtomicBoolean) field("androidx.lifecycle.LifecycleDispatcher", "sInitialized")).set(false);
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

    private static Object field(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
