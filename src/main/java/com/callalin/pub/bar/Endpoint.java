/*
 * Marker type for anything whose toString supplies a request URL path.
 */
package com.callalin.pub.bar;

interface Endpoint {
}
