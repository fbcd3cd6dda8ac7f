/*
 * Service names; getPath supplies the URL segment placed after the API host.
 */
package com.callalin.pub.bar;

enum ServiceType {

	PATCH("patch");

	private String path;

	ServiceType(String path) {
		this.path = path;
	}

	String getPath() {
		return this.path;
	}
}
