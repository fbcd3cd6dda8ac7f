package kr.co.callalin.npaccount.jnisupport;

import kr.co.callalin.npaccount.auth.result.NXToyRuntimePermissionResultExt;

/**
 * Listener of a runtime permission request's result, as NXPRuntimePermissionListenerJNISupport
 * hands it to native code.
 */
public interface NPRuntimePermissionListenerJNISupport {
    /**
     * Gets the permission result in its extended form.
     */
    void onResult(NXToyRuntimePermissionResultExt result);
}
