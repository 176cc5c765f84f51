/*
 * Reads the UMENG_CHANNEL meta-data entry from the app's own manifest and returns it as text. It
 * falls back to a fixed default channel when the entry is absent, there is no meta-data bundle, or
 * the package lookup fails.
 */
package com.jallenex.audiobranch.utils.sdkinit;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 友盟统计相关
 */
public final class UMengInit {
    private static final String DEFAULT_CHANNEL = "official";

    private UMengInit() {
    }

    /**
     * 渠道号：取清单 meta-data UMENG_CHANNEL，未配置时为 official
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                // String.valueOf is needed because meta-data values come back as Object, and a
                // numeric manifest value arrives as a number rather than a String.
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return DEFAULT_CHANNEL;
    }
}
