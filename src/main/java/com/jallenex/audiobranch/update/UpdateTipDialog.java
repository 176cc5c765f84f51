/*
 * Shows an alert that offers to open the download page, using the context saved by the last update
 * check. Nothing is shown when that context has been collected or its activity is finishing.
 */
package com.jallenex.audiobranch.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 更新失败时的提示：可前往下载页面下载最新版本
 */
public class UpdateTipDialog {

    public static final String DOWNLOAD_PAGE = "http://app.protocol-site.example/download.html";

    /**
     * @param tip 提示内容；"1" 表示检查更新失败
     */
    public static void show(String tip) {
        final Context context = XUpdateInit.getContext();
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        // A tip of exactly "1" is replaced by the check-failed question. Any other text is shown
        // as given.
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("1".equals(tip) ? "检查更新失败，是否前往下载页面下载最新版本？" : tip)
                .setPositiveButton("去下载", (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_PAGE));
                    // NEW_TASK lets the saved context be a non-activity context when the browser
                    // intent is started.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
