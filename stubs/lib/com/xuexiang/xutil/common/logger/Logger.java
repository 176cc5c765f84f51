/*
 * Stand-in for the XUtil library (com.xuexiang.xutil), which no package registry serves:
 * only the members the app calls, written from its callers.
 */
package com.xuexiang.xutil.common.logger;

import android.util.Log;

/** Logs to android.util.Log. */
public final class Logger {
    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void iTag(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void eTag(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void eTag(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
