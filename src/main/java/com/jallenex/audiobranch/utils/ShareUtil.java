/*
 * Opens the system share chooser for one local file. The file is exposed as a FileProvider content
 * Uri with temporary read permission.
 */
package com.jallenex.audiobranch.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 系统分享
 */
public class ShareUtil {

    /**
     * 通过 FileProvider（authority：包名.fileprovider）分享文件
     */
    public static void shareFile(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) {
            XToastUtils.error("文件不存在");
            return;
        }
        // The file must lie in a directory declared for this authority, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        String ext = file.getName().substring(file.getName().lastIndexOf(".") + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type != null ? type : "audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "分享");
        // Starting an activity from a non-activity context needs NEW_TASK.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
