/*
 * Every variant ends in show, which posts a short system toast to the UI thread using XUtil's
 * application context. The info, success, warning and error variants all look the same.
 */
package com.jallenex.audiobranch.utils;

import android.widget.Toast;

import com.xuexiang.xutil.XUtil;

/**
 * 消息提示（任意线程可调用）
 */
public final class XToastUtils {

    private XToastUtils() {
    }

    public static void toast(String message) {
        show(message);
    }

    public static void info(String message) {
        show(message);
    }

    public static void success(String message) {
        show(message);
    }

    public static void warning(String message) {
        show(message);
    }

    public static void error(String message) {
        show(message);
    }

    public static void error(int resId) {
        show(XUtil.getContext().getString(resId));
    }

    /**
     * 异常（如 UpdateError）显示其描述
     */
    public static void error(Object error) {
        // A Throwable shows getMessage rather than its class name. Anything else is shown through
        // String.valueOf.
        show(error instanceof Throwable ? ((Throwable) error).getMessage() : String.valueOf(error));
    }

    private static void show(String message) {
        XUtil.runOnUiThread(() -> Toast.makeText(XUtil.getContext(), message, Toast.LENGTH_SHORT).show());
    }
}
