package com.igaworks.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of a request query (UTF-8, no line breaks).
 */
public class IgawBase64 {

	public static String encodeString(String text) {
		// NO_WRAP keeps the result on one line, as one query value; a null text throws.
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
