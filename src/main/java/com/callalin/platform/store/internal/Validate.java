package com.callalin.platform.store.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.NexonStoreException;

/**
 * Checks that throw when the store is used without what it needs.
 */
public final class Validate {

    private static final String INTERNET_PERMISSION = "android.permission.INTERNET";
    private static final String BILLING_PERMISSION = "com.android.vending.BILLING";

    private Validate() {}

    public static void notNull(Object arg, String name) {
        if (arg == null) {
            // The message names the argument, so the caller sees which one was null.
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }

    public static void hasInternetPermissions(Context context) {
        hasPermission(context, INTERNET_PERMISSION);
    }

    public static void hasBillingPermission(Context context) {
        hasPermission(context, BILLING_PERMISSION);
    }

    public static void isInitialized() {
        if (!NexonStore.isInitialized()) {
            // Thrown rather than returned, so no store call runs before initialize.
            throw new NexonStoreException("The store has not been initialized. Call NexonStore.initialize first.");
        }
    }

    /**
     * The permission must be requested in the app's manifest.
     */
    private static void hasPermission(Context context, String permission) {
        notNull(context, "context");
        try {
            // GET_PERMISSIONS lists what the manifest requests. It says nothing about whether a
            // permission was granted at run time.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests none.
            if (info.requestedPermissions != null) {
                for (String requested : info.requestedPermissions) {
                    if (permission.equals(requested)) {
                        return;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // falls through to the error below
        }
        // Also reached when the package is not found, so that case reads as a missing permission.
        throw new NexonStoreException("No " + permission + " permission in AndroidManifest.xml. Please add <uses-permission android:name=\"" + permission + "\" />.");
    }
}
