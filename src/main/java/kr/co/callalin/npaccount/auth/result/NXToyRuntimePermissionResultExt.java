package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The result of a runtime permission request, as it is handed to native code.
 */
public class NXToyRuntimePermissionResultExt extends NXToyResult {
}
