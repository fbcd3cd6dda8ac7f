package com.callalin.standin;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN, the host's view of the game engine's native plug-in (stubs/native/engineplugin.c, which
 * the example loads as the engine loads its plug-in): the native side of the JNI bridges hands each
 * call it gets here, as one line "Class.Method nativePtr [number] [text]".
 */
public final class EnginePlugin {

    private static final List<String> calls = new ArrayList<>();

    private EnginePlugin() {}

    /** Called by the native side for a call without text. */
    public static synchronized void record(String head) {
        calls.add(head);
    }

    /** Called by the native side for a call with a text (a JSON, a meta string; null as "null"). */
    public static synchronized void record(String head, String text) {
        calls.add(head + " " + text);
    }

    /** The calls recorded since the last take, oldest first, and forgets them. */
    public static synchronized List<String> takeCalls() {
        List<String> taken = new ArrayList<>(calls);
        calls.clear();
        return taken;
    }
}
