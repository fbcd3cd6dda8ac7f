package com.kakao.util.helper.log;

import android.util.Log;

/**
 * STAND-IN, not the Kakao SDK: its log.
 */
public final class Logger {
    private static final String TAG = "KakaoSDK";

    private Logger() {}

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(TAG, tag + " " + message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void e(String tag, String message) {
        Log.e(TAG, tag + " " + message);
    }
}
