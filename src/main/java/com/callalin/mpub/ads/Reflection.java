package com.callalin.mpub.ads;

/**
 * Finds an ad SDK's class by name; null when the SDK is not in the app.
 */
class Reflection {

	/**
	 * LinkageError is caught too, so a class that is present but fails to link or initialize
	 * counts as absent.
	 */
	static Class forName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException | LinkageError e) {
			return null;
		}
	}
}
