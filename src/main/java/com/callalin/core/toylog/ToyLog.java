package com.callalin.core.toylog;

import android.content.pm.PackageManager;
import android.util.Log;

import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXPackageUtil;

/**
 * The SDK's logger. Messages go to logcat under one tag; key/value arguments are appended to the
 * message as "key:value" pairs. Debug and verbose output is on only when the toy controller app is
 * installed (see setupLogcatLogger); errors, info and integration-test steps are always written.
 */
public class ToyLog {

    private static final String TAG = "ToyLog";

    /**
     * volatile, so a value set by setup is seen at once by logging calls on other threads.
     */
    private static volatile boolean logcatEnabled = false;
    private static volatile boolean sendToServer = false;

    private ToyLog() {}

    public static void setupLogcatLogger(PackageManager packageManager) {
        // Only a TRUE answer turns logging on; false or null leaves it off.
        logcatEnabled = Boolean.TRUE.equals(NXPackageUtil.isToyControllerAppInstalled(packageManager));
    }

    public static void setSendToServer(boolean value) {
        sendToServer = value;
    }


    public static void v(String message) {
        if (logcatEnabled) {
            // String.valueOf turns null into "null"; Log rejects a null message.
            Log.v(TAG, String.valueOf(message));
        }
    }

    public static void d(String message, Object... keyValues) {
        if (logcatEnabled) {
            Log.d(TAG, format(message, keyValues));
        }
    }

    /**
     * Detailed debug log of the SDK's internals.
     */
    public static void dd(String message) {
        if (logcatEnabled) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void i(String message, Object... keyValues) {
        // Not gated: info and error lines are written even without the controller app.
        Log.i(TAG, format(message, keyValues));
    }

    public static void e(String message, Object... keyValues) {
        Log.e(TAG, format(message, keyValues));
    }

    /**
     * Logs one step of an integration test under the step's name.
     */
    public static void it(NXToyIntegrationTestCode code, String message, Object... keyValues) {
        Log.i(TAG, "[" + code.getName() + "] " + format(message, keyValues));
    }

    private static String format(String message, Object... keyValues) {
        StringBuilder builder = new StringBuilder(String.valueOf(message));
        // Arguments pair up as key then value: ("a", 1, "b", 2) appends " a:1, b:2". An odd last
        // key is written without a value, and a null array adds nothing.
        for (int i = 0; keyValues != null && i < keyValues.length; i += 2) {
            builder.append(i == 0 ? " " : ", ").append(keyValues[i]);
            if (i + 1 < keyValues.length) {
                builder.append(":").append(keyValues[i + 1]);
            }
        }
        return builder.toString();
    }
}
