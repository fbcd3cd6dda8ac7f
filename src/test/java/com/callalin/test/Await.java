package com.callalin.test;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

/**
 * Waits for work of other threads (Volley, sockets) whose results are delivered on the main
 * looper, which Robolectric runs only when the test idles it.
 */
public final class Await {

    private Await() {}

    public static void until(String what, BooleanSupplier condition) {
        // Ten seconds from now. Each round idles the main looper and then sleeps 10 ms.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One last idle and check, so a result delivered during the final sleep still counts.
        // Otherwise the assertion fails and names what was awaited.
        shadowOf(getMainLooper()).idle();
        assertTrue("Timed out waiting for " + what, condition.getAsBoolean());
    }
}
