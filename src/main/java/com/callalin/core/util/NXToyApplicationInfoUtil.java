package com.callalin.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.callalin.core.toylog.ToyLog;

/**
 * Reads the SDK's settings from the application's meta-data in AndroidManifest.xml.
 * <p>
 * The service key is Base64 of "serviceId|clientId|gameId".
 */
public class NXToyApplicationInfoUtil {

    public static final String META_SERVICE_KEY = "com.callalin.npaccount.ServiceKey";
    public static final String META_PUSH_VERSION = "com.callalin.npaccount.PushVersion";
    public static final String META_USE_GUEST_LOGIN_ALERT = "com.callalin.npaccount.UseGuestLoginAlert";

    private NXToyApplicationInfoUtil() {}

    /**
     * Returns "" when the meta-data entry is absent. A non-string value is turned into its
     * toString form.
     */
    public static String getServiceKey(Context context) {
        Object value = getMetaData(context, META_SERVICE_KEY);
        return value == null ? "" : value.toString();
    }

    /**
     * Part 0 of the decoded key. It is "" when the key is absent, undecodable or lacks that part;
     * the cause goes to the error log.
     */
    public static String getServiceID(Context context) {
        return valueOfServiceKeyOrEmpty(getServiceKey(context), 0);
    }

    /**
     * Part 1 of the decoded key, with the same "" fallback as getServiceID.
     */
    public static String getClientID(Context context) {
        return valueOfServiceKeyOrEmpty(getServiceKey(context), 1);
    }

    /**
     * Defaults to 1 when the entry is absent or not read as an Integer from the manifest.
     */
    public static int getPushVersion(Context context) {
        Object value = getMetaData(context, META_PUSH_VERSION);
        return value instanceof Integer ? (Integer) value : 1;
    }

    /**
     * False unless the entry is present and is the boolean true.
     */
    public static boolean useGuestLoginAlert(Context context) {
        Object value = getMetaData(context, META_USE_GUEST_LOGIN_ALERT);
        return value instanceof Boolean && (Boolean) value;
    }

    /**
     * The part at the index of the decoded service key.
     *
     * @throws IllegalArgumentException when the key is not Base64 or has no part at the index
     */
    public static String getValueOfServiceKeyAtIndex(String serviceKey, int index) throws IllegalArgumentException {
        String decoded = NXStringUtil.base64DecodeStr(serviceKey);
        if (NXStringUtil.isNull(decoded)) {
            throw new IllegalArgumentException("The service key is not valid.");
        }

        // The bar is bracketed because a bare "|" is regex alternation. With "s|c|g", index 1
        // gives "c". String.split drops trailing empty parts, so "s|c|" has only 2 parts and index
        // 2 throws.
        String[] parts = decoded.split("[|]");
        // A part at a valid index that NXStringUtil.isNull rejects, such as the middle of "s||g",
        // throws just like a missing part.
        if (index < 0 || index >= parts.length || NXStringUtil.isNull(parts[index])) {
            throw new IllegalArgumentException("The service key has no value at index " + index + ".");
        }
        return parts[index];
    }

    /**
     * A value of the application's meta-data, or null when it is absent.
     */
    public static Object getMetaData(Context context, String key) {
        // A null context, an unknown package name and an app with no meta-data bundle all give
        // null. Callers treat null as "not set".
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            ToyLog.d("Application info is not found. " + e);
            return null;
        }
    }

    /**
     * Turns the throwing lookup into "" plus an error log, so the getters never throw on a bad
     * manifest entry.
     */
    private static String valueOfServiceKeyOrEmpty(String serviceKey, int index) {
        try {
            return getValueOfServiceKeyAtIndex(serviceKey, index);
        } catch (IllegalArgumentException e) {
            ToyLog.e("Check the service key meta-data in AndroidManifest.xml. " + e.getMessage());
            return "";
        }
    }
}
