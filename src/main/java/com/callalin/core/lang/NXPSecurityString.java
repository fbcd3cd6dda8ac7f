/*
 * Keeps text in a mutable char array behind the CharSequence interface, so clear() can overwrite
 * it with zeros. Each public constructor copies its input into a new array. getchars() returns
 * that same internal array, so a caller writing through it, or any call to clear(), changes what
 * every holder of this object sees. toString() logs an error and then builds an ordinary String
 * copy of the characters.
 */
package com.callalin.core.lang;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.GetChars;

import com.callalin.core.toylog.ToyLog;

import java.util.Arrays;

public class NXPSecurityString implements CharSequence {

    private char values[];

    private NXPSecurityString() {
    }

    public NXPSecurityString(@NonNull char[] chars) {
        values = Arrays.copyOf(chars, chars.length);
    }

    public NXPSecurityString(@NonNull GetChars chars) {
        values = new char[chars.length()];
        chars.getChars(0, chars.length(), values, 0);
    }

    @Override
    public int length() {
        return values.length;
    }

    @Override
    public char charAt(int index) throws IndexOutOfBoundsException {
        // Only the upper bound is checked here. A negative index reaches the array access, which
        // throws ArrayIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException.
        if (index >= values.length) {
            throw new IndexOutOfBoundsException("values.length:" + values.length + ", index:" + index);
        }

        return values[index];
    }

    @Override
    public CharSequence subSequence(int start, int end) throws IndexOutOfBoundsException {
        // append(char[], offset, len) takes a length, hence end - start: start 2 and end 5 copies
        // values[2], values[3] and values[4]. The result is a StringBuilder holding its own copy,
        // so clear() does not zero it.
        return new StringBuilder().append(values, start, end - start);
    }

    public void clear() {
        // Zeroes the array in place, so length() does not change: a cleared four-char value still
        // has length 4, made of four '\0' chars.
        Arrays.fill(values, '\0');
    }

    public char[] getchars() {
        return values;
    }

    @Override
    @NonNull
    public String toString() {
        ToyLog.e("NXPSecurityString.toString() method use!!!!!");

        return new String(values);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }

        if((obj instanceof NXPSecurityString)) {
            final NXPSecurityString c = (NXPSecurityString) obj;

            // Compares content: two instances built from equal arrays are equal even though each
            // holds its own copy.
            return Arrays.equals(values, c.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // values is null only for an instance made by the private no-argument constructor.
        return (values == null) ? 0 : Arrays.hashCode(values);
    }
}
