/*
 * Static wrappers over android.util.Log, one per level, passing the tag through unchanged.
 */
package com.obvizo.v2.core.common.utils;

import android.util.Log;

/**
 * App logging, forwarded to android.util.Log. A null message is logged as "null".
 */
public class GBLog {

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void v(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /**
     * Logs the message together with the throwable's stack trace at error level.
     */
    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
