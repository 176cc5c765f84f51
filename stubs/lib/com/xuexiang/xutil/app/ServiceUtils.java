/*
 * Stand-in for the XUtil library (com.xuexiang.xutil), which no package registry serves:
 * only the members the app calls, written from its callers.
 */
package com.xuexiang.xutil.app;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.xuexiang.xutil.XUtil;

public final class ServiceUtils {
    private ServiceUtils() {
    }

    public static void startService(Class<?> service) {
        Context context = XUtil.getContext();
        context.startService(new Intent(context, service));
    }

    public static boolean bindService(Class<?> service, ServiceConnection connection, int flags) {
        Context context = XUtil.getContext();
        return context.bindService(new Intent(context, service), connection, flags);
    }

    public static void unbindService(ServiceConnection connection) {
        XUtil.getContext().unbindService(connection);
    }
}
