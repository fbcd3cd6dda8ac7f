package com.callalin.test;

import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxLogManager;
import com.callalin.nexonanalyticssdk.core.NxStateManager;
import com.callalin.nexonanalyticssdk.storage.NxDatabase;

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
        // Analytics: its workers stop, its store (a file of this test's Application) is dropped,
        // and the next test's first game screen is a first one again.
        NxLogManager.getInstance().stopScheduler(NxStateManager.STATE_STOP);
        NxDatabase database = NxDatabase.getInstance(NxContextManager.getInstance().getContext());
        if (database != null) {
            database.close();
        }
        clear("com.callalin.nexonanalyticssdk.storage.NxDatabase", "instance");
        NxLogInfo.getInstance().setEnterGameScreen(false);
        // androidx's lifecycle-process hooks the Activities of the first Application only, unless
        // it is told it has not yet started.
        try {
            Field initialized = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
            initialized.setAccessible(true);
            ((AtomicBoolean) initialized.get(null)).set(false);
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
