package com.igaworks.adpopcorn.cores.common;

/**
 * Version of this offerwall SDK, sent with every request and tracked event.
 */
public class APUpdateLog {
	public static final String SDK_VERSION = "1.0";
}
