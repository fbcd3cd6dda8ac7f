package com.callalin.platform.store.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Constants;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small helpers of the store: strings, Base64, JSON, error codes and the store's own preferences.
 */
public final class Utility {

    /** The store's preferences file (NXPDisposalUtil clears it under this name). */
    private static final String PREFERENCES_NAME = "com.callalin.platform.store.internal.preferences.APP_SETTINGS";
    private static final String ONE_STORE_LICENSE_KEY = "one_store_license_key";

    private Utility() {}

    public static boolean isNullOrEmpty(String value) {
        // Only length zero counts as empty. Whitespace is not empty.
        return value == null || value.length() == 0;
    }

    public static boolean isNullOrEmpty(Collection<?> values) {
        return values == null || values.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isNullOrEmpty(value);
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Decodes Base64 into UTF-8 text; null for null or text that is not Base64.
     */
    public static String base64DecodeStr(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            // Base64.DEFAULT also accepts input broken into lines.
            return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            ToyLog.e("base64DecodeStr failed: " + e);
            return null;
        }
    }

    public static String base64EncodeStr(String plain) {
        if (plain == null) {
            return null;
        }
        // NO_WRAP gives a single line. DEFAULT would break the text every 76 characters and end it
        // with a newline.
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Null for null or text that is not a JSON object.
     */
    public static JSONObject toJSONObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            ToyLog.e("toJSONObject failed: " + e);
            return null;
        }
    }

    /**
     * The game-server client's own failures (network, unreadable answers) become the store's
     * codes; a code the store server answered is kept.
     */
    public static int wrappingToyErrorToStoreErrorCode(int toyErrorCode) {
        // The client's network failures all become NetworkError and its parse failures become
        // InternalParseError. Any other code, including one the server answered, passes through
        // unchanged.
        if (toyErrorCode == NXToyErrorCode.NETWORK_UNAVAILABLE.getCode()
                || toyErrorCode == NXToyErrorCode.NETWORK_TIMEOUT.getCode()
                || toyErrorCode == NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode()
                || toyErrorCode == NXToyErrorCode.INVALID_NETWORK.getCode()) {
            return Constants.ErrorCode.NetworkError.getValue();
        }
        if (toyErrorCode == NXToyErrorCode.PARSE_ERR1.getCode()
                || toyErrorCode == NXToyErrorCode.PARSE_ERR2.getCode()
                || toyErrorCode == NXToyErrorCode.PARSE_ERR3.getCode()
                || toyErrorCode == NXToyErrorCode.PARSE_ERR5.getCode()) {
            return Constants.ErrorCode.InternalParseError.getValue();
        }
        return toyErrorCode;
    }

    public static String getOneStoreLicenseKey() {
        // Null until a key has been set.
        return preferences().getString(ONE_STORE_LICENSE_KEY, null);
    }

    public static void setOneStoreLicenseKey(String licenseKey) {
        // apply writes to disk in the background. The new value is readable at once from the
        // preferences in memory.
        preferences().edit().putString(ONE_STORE_LICENSE_KEY, licenseKey).apply();
    }

    private static SharedPreferences preferences() {
        // Needs NexonStore's application context, so it works only once NexonStore has one.
        return NexonStore.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
