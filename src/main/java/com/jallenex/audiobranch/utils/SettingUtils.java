/*
 * Keeps the privacy-consent choice in its own app_setting preferences file, reached through
 * XUtil's application context, so no Context argument is needed.
 */
package com.jallenex.audiobranch.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.xuexiang.xutil.XUtil;

/**
 * 应用设置
 */
public final class SettingUtils {
    private static final String KEY_AGREE_PRIVACY = "key_agree_privacy";

    private SettingUtils() {
    }

    private static SharedPreferences sp() {
        return XUtil.getContext().getSharedPreferences("app_setting", Context.MODE_PRIVATE);
    }

    /**
     * 隐私协议：0 未选择，1 同意，2 基本功能模式
     */
    public static int isAgreePrivacy() {
        // 0 when nothing has been stored yet, so a fresh install counts as not yet chosen.
        return sp().getInt(KEY_AGREE_PRIVACY, 0);
    }

    public static void setIsAgreePrivacy(int agree) {
        sp().edit().putInt(KEY_AGREE_PRIVACY, agree).apply();
    }
}
