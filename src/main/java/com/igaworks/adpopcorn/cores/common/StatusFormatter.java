package com.igaworks.adpopcorn.cores.common;

/**
 * One part of the request's signature field.
 */
public class StatusFormatter {

	public static String format(boolean status) {
		// Gives "true" or "false".
		return String.valueOf(status);
	}
}
