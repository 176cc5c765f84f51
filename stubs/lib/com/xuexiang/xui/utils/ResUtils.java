/*
 * Stand-in for the XUI library (com.xuexiang.xui), which no package registry serves:
 * only the members the app calls, written from its callers.
 */
package com.xuexiang.xui.utils;

import com.xuexiang.xutil.XUtil;

public final class ResUtils {
    private ResUtils() {
    }

    public static String getString(int resId) {
        return XUtil.getContext().getString(resId);
    }

    public static String[] getStringArray(int resId) {
        return XUtil.getContext().getResources().getStringArray(resId);
    }
}
