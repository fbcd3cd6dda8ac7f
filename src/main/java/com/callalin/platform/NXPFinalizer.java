package com.callalin.platform;

/**
 * Resets a singleton: each SDK singleton keeps one in a private static field named "finalizer",
 * which NXPDisposalUtil calls by reflection.
 */
public interface NXPFinalizer {
    /**
     * The signature matches Object.finalize, so an implementing class overrides that method as
     * well.
     */
    void finalize();
}
