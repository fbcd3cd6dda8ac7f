package com.callalin.standin;

/**
 * STAND-IN, the host's view of the engine's native patcher plugin (stubs/native/patcher.c, loaded
 * by NXPatcher.init as libpatcher): what the patcher's JNI callbacks delivered to it.
 */
public final class PatcherEngine {

    private PatcherEngine() {}

    /** The calls recorded since the last take, one line each ("name arg ..."), and forgets them. */
    public static native String takeCalls();
}
