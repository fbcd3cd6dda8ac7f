package com.callalin.core.util;

import android.text.Editable;

/**
 * Passwords kept as char arrays, which the caller can overwrite once they are used.
 */
public class NXCharUtil {

    private NXCharUtil() {}

    /**
     * The text of the field as a new char array (empty for null).
     */
    public static char[] getChars(Editable editable) {
        if (editable == null) {
            return new char[0];
        }
        // Copies straight into a char array, so no String holding the password is made here.
        char[] chars = new char[editable.length()];
        editable.getChars(0, editable.length(), chars, 0);
        return chars;
    }

    public static boolean isNullOrEmpty(char[] chars) {
        return chars == null || chars.length == 0;
    }

    public static boolean isNotEmpty(char[] chars) {
        return !isNullOrEmpty(chars);
    }
}
