package kr.co.callalin.npaccount.jnisupport;

import java.lang.reflect.InvocationTargetException;

/**
 * Static helpers for a Unity host, reached by reflection: the engine's player class is in the game,
 * not in the SDK.
 */
public class NXPUnity {
    private static final String UNITY_PLAYER_CLASS_NAME = "com.unity3d.player.UnityPlayer";

    /** The engine's player class, or null when the app is not built on Unity. */
    public static Class<?> getUnityPlayerClass() {
        try {
            // Class.forName also initialises the class the first time it is found.
            return Class.forName(UNITY_PLAYER_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Sends the message to the engine's game object; nothing without Unity. What the engine's
     * method throws (an UnsatisfiedLinkError when its native library is not loaded) comes through.
     */
    public static void unitySendMessage(String gameObject, String method, String message) {
        Class<?> unityPlayerClass = getUnityPlayerClass();
        if (unityPlayerClass == null) {
            return;
        }
        try {
            // UnitySendMessage is static, so the target is null.
            unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class).invoke(null, gameObject, method, message);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // Errors from the engine are rethrown unchanged; any other cause is wrapped.
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
