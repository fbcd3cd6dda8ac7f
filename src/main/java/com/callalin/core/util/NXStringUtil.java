package com.callalin.core.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * String checks and conversions shared by the SDK.
 */
public class NXStringUtil {

    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");
    /**
     * Only digits with an optional leading minus: "+3" and "1.5" fail.
     */
    private static final Pattern DECIMAL_PATTERN = Pattern.compile("^-?[0-9]+$");

    private NXStringUtil() {}

    /**
     * True for null and for the empty string.
     */
    public static boolean isNull(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotNull(String value) {
        return !isNull(value);
    }

    public static boolean isNullOrEmpty(String value) {
        return isNull(value);
    }

    public static boolean isNotEmpty(String value) {
        return !isNull(value);
    }

    /**
     * True for null, empty and whitespace-only strings.
     */
    public static boolean isNullOrBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isNotBlank(String value) {
        return !isNullOrBlank(value);
    }

    public static boolean isValidEmail(String value) {
        return isNotBlank(value) && EMAIL_PATTERN.matcher(value).matches();
    }

    /**
     * True when the string is a whole decimal number, such as "12" or "-3".
     */
    public static boolean isDecimal(String value) {
        // Trimmed before matching, so " 12 " counts. There is no range check, so a number too long
        // for a long still passes.
        return isNotBlank(value) && DECIMAL_PATTERN.matcher(value.trim()).matches();
    }

    /**
     * Masks the local part of an email, keeping its first two characters: "abcdef@host.com" gives
     * "ab****@host.com". A string without '@' is masked whole after its first two characters.
     */
    public static String getMaskedEmail(String email) {
        if (isNull(email)) {
            return email;
        }

        int at = email.indexOf('@');
        String local = at < 0 ? email : email.substring(0, at);
        String domain = at < 0 ? "" : email.substring(at);
        int visible = Math.min(2, local.length());

        StringBuilder masked = new StringBuilder(local.substring(0, visible));
        for (int i = visible; i < local.length(); i++) {
            masked.append('*');
        }
        return masked.append(domain).toString();
    }

    /**
     * Splits the query of a URL (the part after '?', or the whole string when it has none) into
     * URL-decoded key/value pairs. A key without '=' gets the empty string.
     */
    public static Map<String, String> parseQueryString(String url) {
        Map<String, String> params = new HashMap<>();
        if (isNull(url)) {
            return params;
        }

        int question = url.indexOf('?');
        String query = question < 0 ? url : url.substring(question + 1);
        // The fragment is cut before splitting: "?a=1#top" gives a=1.
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }

        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // Only the first '=' splits: "t=a=b" maps t to "a=b".
            int equal = pair.indexOf('=');
            String key = equal < 0 ? pair : pair.substring(0, equal);
            String value = equal < 0 ? "" : pair.substring(equal + 1);
            // A repeated key keeps its last value: "a=1&a=2" gives a=2.
            params.put(decode(key), decode(value));
        }
        return params;
    }

    /**
     * Decodes a Base64 string into UTF-8 text; null when it is not Base64.
     */
    public static String base64DecodeStr(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            // Malformed Base64 throws IllegalArgumentException, which becomes null. Bytes that are
            // not valid UTF-8 are decoded with replacement characters rather than failing.
            return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String decode(String value) {
        try {
            // '+' decodes to a space; a bad escape such as "%zz" throws, and the text is then kept
            // as it came.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
