/*
 * Holds the version string of this package's store integration as a constant.
 */
package com.callalin.platform.store;

/* package */final class NXPOneStoreVersion {

    public static final String VERSION = "1.0.0";

}
