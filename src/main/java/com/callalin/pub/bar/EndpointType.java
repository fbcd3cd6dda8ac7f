/*
 * Fixed endpoints; each toString returns the path fragment that ApiRequest appends to its base
 * URL.
 */
package com.callalin.pub.bar;

enum EndpointType implements Endpoint {

	VERSION_CHECK("version-check"),
	STATIC_VERSION_CEHCK("version-check.json"),
	GROUP("group/group-data.json"),
	REPORT("report");

	private String path;

	EndpointType(String path) {
		this.path = path;
	}

	@Override public String toString() {
		return path;
	}
}
