package com.igaworks.core;

/**
 * Told when the advertising id lookup ends; found is false when the device gave none.
 */
public interface DeviceIDGetTask {
	/**
	 * Called on the lookup's worker thread, not on the main thread.
	 */
	void get(boolean found);
}
