/*
 * Writes patcher log lines under one tag: info and debug only in the config's debug mode, warnings
 * and errors unconditionally.
 */
package com.callalin.pub.bar;

import android.util.Log;

class PatchLog {
    static void info(String message) {
        if(NXPatcher.getConfig().isDebugMode())
            Log.i("Pub.Bar", message);
    }

    static void error(String message) {
        Log.e("Pub.Bar", message);
    }

    static void warn(String message) {
        Log.w("Pub.Bar", message);
    }

    static void debug(String message) {
        if(NXPatcher.getConfig().isDebugMode())
            Log.d("Pub.Bar", message);
    }
}
