/*
 * Stand-in for the XUtil library (com.xuexiang.xutil), which no package registry serves:
 * only the members the app calls, written from its callers.
 */
package com.xuexiang.xutil.common;

import android.os.SystemClock;

public final class ClickUtils {
    private static long sLastBackTime;

    private ClickUtils() {
    }

    /** First call: onRetry; a second call within intervalMillis: onExit. */
    public static void exitBy2Click(long intervalMillis, OnClick2ExitListener listener) {
        long now = SystemClock.elapsedRealtime();
        if (sLastBackTime != 0 && now - sLastBackTime < intervalMillis) {
            sLastBackTime = 0;
            listener.onExit();
        } else {
            sLastBackTime = now;
            listener.onRetry();
        }
    }

    public interface OnClick2ExitListener {
        void onRetry();

        void onExit();
    }
}
