package com.zenratra.utils;

import android.util.Log;

/**
 * Log helper of the analytics and ad code: one tag, debug lines only when that tag is loggable at
 * DEBUG.
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    public static boolean isDebuggable() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String msg) {
        if (isDebuggable()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
