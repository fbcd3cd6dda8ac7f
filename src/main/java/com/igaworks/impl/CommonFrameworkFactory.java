package com.igaworks.impl;

/**
 * Hands out the one tracking framework of the process.
 */
public class CommonFrameworkFactory {

	private static CommonFrameworkImpl framework;

	/**
	 * synchronized so two first calls on different threads still share one instance.
	 */
	public static synchronized CommonFrameworkImpl getCommonFramework() {
		if (framework == null)
			framework = new CommonFrameworkImpl();
		return framework;
	}
}
