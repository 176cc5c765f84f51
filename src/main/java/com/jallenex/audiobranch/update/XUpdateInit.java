/*
 * Starts an XUpdate check and remembers the calling context, so that a later failure tip appears
 * on that screen. A weak reference keeps a destroyed screen from being held, and getContext then
 * returns null.
 */
package com.jallenex.audiobranch.update;

import android.content.Context;

import com.xuexiang.xupdate.XUpdate;

import java.lang.ref.WeakReference;

/**
 * 版本更新检查
 */
public class XUpdateInit {

    public static final String UPDATE_URL = "http://api.service.example/jallenex-api/api/app/version";

    /**
     * 最近一次检查所在的页面，供 UpdateTipDialog 弹出提示
     */
    private static WeakReference<Context> sContext = new WeakReference<>(null);

    /**
     * 检查更新：有新版本时弹出更新提示
     *
     * @param needErrorTip 检查失败（或已是最新版本）时是否提示
     */
    public static void checkUpdate(Context context, boolean needErrorTip) {
        // Replaced on every check, so a tip always targets the most recent caller.
        sContext = new WeakReference<>(context);
        XUpdate.newBuild(context)
                .updateUrl(UPDATE_URL)
                .updateParser(new CustomUpdateParser())
                .failureListener(new CustomUpdateFailureListener(needErrorTip))
                .update();
    }

    static Context getContext() {
        return sContext.get();
    }
}
