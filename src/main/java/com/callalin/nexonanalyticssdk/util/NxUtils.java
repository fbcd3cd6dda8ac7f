package com.callalin.nexonanalyticssdk.util;

import android.content.Context;
import android.provider.Settings;

import com.google.gson.Gson;

import java.io.Closeable;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Helpers of the analytics engine: JSON, time strings in UTC, device ids.
 */
public class NxUtils {
    /**
     * One Gson is shared by every caller.
     */
    public static final Gson gson = new Gson();

    /** The form of a log's createdate, the same length as its placeholder. */
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /** The first 23 characters of a synced time. */
    private static final String SYNCED_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    public static void close(Closeable closeable) {
        // A null is ignored and close errors are only logged, so callers can use this in a finally
        // block.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            NxLogcat.e("close, " + e.toString());
        }
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static String convertToTimeString(long time) {
        return utcFormat(TIME_FORMAT).format(time);
    }

    /**
     * Returns 0 when the text is not a time of the synced form.
     */
    public static long convertToUnixTime(String time) {
        try {
            // Parsed in UTC, so the result is epoch ms with no local offset; text after the
            // milliseconds is ignored.
            return utcFormat(SYNCED_TIME_FORMAT).parse(time).getTime();
        } catch (ParseException e) {
            NxLogcat.e("convertToUnixTime, " + e.toString());
            return 0;
        }
    }

    private static SimpleDateFormat utcFormat(String pattern) {
        // A new format on every call, since one SimpleDateFormat must not be shared between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String convertMapToString(Map map) {
        return gson.toJson(map);
    }

    public static String loadMachineId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The first IPv4 address of an interface that is not the loopback, or null.
     */
    public static String getLocalIpV4Address() {
        try {
            // The first match in the system's listing order wins; no interface is preferred, and
            // any exception is only logged and gives null.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            NxLogcat.e("getLocalIpV4Address, " + e.toString());
        }
        return null;
    }

    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * JSON text becomes maps, lists and numbers; other text stays as it is.
     */
    public static Object parseToMultiCollection(String value) {
        try {
            // Gson reads JSON numbers into Object as Double, e.g. "5" gives 5.0.
            return gson.fromJson(value, Object.class);
        } catch (Exception e) {
            return value;
        }
    }
}
