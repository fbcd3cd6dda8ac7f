package com.igaworks.interfaces;

/**
 * Told by the tracking framework when the user serial number is set.
 */
public interface ICommonAPCallbackListener {
	/**
	 * usn is the user serial number that was just set.
	 */
	void OnCommonSetUsn(String usn);
}
