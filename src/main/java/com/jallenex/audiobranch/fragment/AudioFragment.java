/*
 * Screen that brings an existing audio file into the app and sends it to speech-to-text, built on
 * state shared with VoiceFragment (id, audioItem, recordDir, mPlayer, the language selections).
 * The export button passes a chain of guards, asks for permissions once and fixes recordDir. It
 * then either starts voiceToTxt(1) on the loaded item or opens a file picker. importAudioFiles
 * takes a chosen path, looks it up in MediaStore on a worker thread and copies it into recordDir.
 * It saves an Audio row, then prepares the player on the UI thread and starts conversion.
 */
package com.jallenex.audiobranch.fragment;

import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import butterknife.OnClick;

import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.core.permission.Permission;
import com.jallenex.audiobranch.core.permission.PermissionListener;
import com.jallenex.audiobranch.dao.Audio;
import com.jallenex.audiobranch.utils.FileUtils;
import com.jallenex.audiobranch.utils.XToastUtils;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xutil.XUtil;
import com.xuexiang.xutil.common.StringUtils;
import com.xuexiang.xutil.common.logger.Logger;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import org.litepal.LitePal;

/**
 * @desc: 音频文件
 */
@Page
public class AudioFragment extends VoiceFragment {
    private static final String TAG = VoiceFragment.class.getSimpleName();

    @Override
    protected void setTitle() {
        titleBar.setTitle(getResources().getString(R.string.audio_title));
        // A positive id means a stored record is already selected, so the button shows the start
        // label instead of the import label.
        if (id > 0) {
            tvImport.setText(getResources().getString(R.string.voice_do_start));
        } else {
            tvImport.setText(getResources().getString(R.string.audio_export));
        }
    }

    //导入本地音频文件
    @Override
    protected void importAudioFiles(final String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return;
        }
        // Only the failure path below hides this; the success path does not hide it here.
        showLoaing("");
        final String[] selectionArgs = {filePath};

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread and matches rows whose DATA column equals the path
                // exactly, so a file MediaStore has not indexed yields no rows and the import
                // reports failure.
                Cursor cursor = getContext().getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.AudioColumns._ID,
                                MediaStore.Audio.AudioColumns.TITLE,
                                MediaStore.Audio.AudioColumns.ALBUM,
                                MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                                MediaStore.Audio.AudioColumns.ARTIST,
                                MediaStore.Audio.AudioColumns.DURATION,
                                MediaStore.Audio.AudioColumns.SIZE,
                                MediaStore.Audio.AudioColumns.DATA},
                        MediaStore.Audio.AudioColumns.DATA + " = ?",
                        selectionArgs, null);
                boolean isSuccess = false;
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        try {
                            String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
                            // For "/sdcard/Music/song.mp3", name is "song" and ext is "mp3"; a
                            // path with no dot makes substring throw, and the catch below logs it
                            // and skips the row.
                            String name = data.substring(data.lastIndexOf("/") + 1, data.lastIndexOf("."));
                            String ext = data.substring(data.lastIndexOf(".") + 1);
                            // recordDir ends in a slash as built in onClickExport, so this yields
                            // recordDir + "song.mp3".
                            String newDataTemp = (recordDir + name + "." + ext);
                            //判断文件是否存在
                            int count = LitePal.where("FilePath= ? ", newDataTemp).count(Audio.class);
                            // The file is skipped if any row already points at the copy target or
                            // the original path, so importing the same file twice adds no second
                            // record.
                            if (count == 0 && LitePal.where("FilePath= ? ", data).count(Audio.class) == 0) {//不存在复制到目标目录
                                if (FileUtils.copyFile(data, newDataTemp)) {//复制成功保存信息
                                    // When several rows match, audioItem and id end up holding the
                                    // last one saved.
                                    audioItem = new Audio();
                                    audioItem.setFilePath(newDataTemp);
                                    audioItem.setFileTitle(name);
                                    audioItem.setIsUpload(0);
                                    long length = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE));
                                    audioItem.setFileLength(length);
                                    audioItem.setFileSource(1);
                                    audioItem.setFormat(ext.toUpperCase());
                                    audioItem.setIsDefault(0);
                                    int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION));
                                    audioItem.setTimes(duration);
                                    audioItem.setCreateTime(new Date());
                                    audioItem.save();
                                    // Takes the id assigned by save() so setTitle and closePage
                                    // refer to this row.
                                    id = audioItem.getId();
                                    isSuccess = true;
                                }
                            }
                        } catch (Exception e) {
                            Logger.eTag(TAG, e.toString());
                        }
                    }
                    cursor.close();
                }
                // Copied into a final local so the UI-thread Runnable can read it.
                final boolean finalIsSuccess = isSuccess;
                XUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalIsSuccess) {
                            XToastUtils.success(getResources().getString(R.string.file_import_success));
                            try {
                                // The copied file is prepared so its duration can be read into
                                // voice_time before conversion; a prepare failure is only printed.
                                mPlayer.setDataSource(audioItem.getFilePath());
                                mPlayer.prepare();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            voice_time = mPlayer.getDuration();
                            voiceToTxt(1);
                        } else {
                            XToastUtils.error(getResources().getString(R.string.file_import_fail));
                            hideLoaing();
                        }
                    }
                });
            }
        }).start();
    }

    //点击导出按钮
    @OnClick(R.id.audio_export_frame)
    public void onClickExport() {
        // Order matters: a running conversion ignores taps, a finished one closes the page with
        // the record id, and both languages must be chosen before anything else.
        if (isStartTran) {
            return;
        }
        if (isOver) {
            closePage(id);
            return;
        }
        if (StringUtils.isEmpty(selectedlanguage)) {
            showToastLong(getResources().getString(R.string.voice_tips_selectedlanguage));
            openSelectLanguage(tvLanguageFrom);
            return;
        }
        if (StringUtils.isEmpty(selectedtanslanguage)) {
            showToastLong(getResources().getString(R.string.voice_tips_selectedtanslanguage));
            openSelectLanguageTranslation(tvLanguageTo);
            return;
        }
        // Set to 2 only when the source and target languages differ; otherwise the current value
        // is kept.
        if (!selectedlanguage.equals(selectedtanslanguage)) {
            multiple = 2;
        }
        // The result arrives in the callback, so the final step is repeated there and this path
        // returns.
        if (!this.permissionsGranted) {
            Permission.multiplePermissions(getContext(), new PermissionListener() {
                @Override
                public void onCallback(boolean isOk) {
                    if (!isOk) {
                        showToastLong(getResources().getString(R.string.refuse_permissions));
                    } else {
                        permissionsGranted = true;
                        // From Android 10 (Q) on, the app-specific Documents directory is used;
                        // earlier versions use the shared storage root. Both get the same suffix
                        // ending in a slash.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            recordDir = String.format(Locale.getDefault(), "%s/Record/jallenexAudio/", getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath());
                        } else {
                            recordDir = String.format(Locale.getDefault(), "%s/Record/jallenexAudio/", Environment.getExternalStorageDirectory().getAbsolutePath());
                        }
                        bindVisualizer();
                        if (audioItem != null) {
                            voiceToTxt(1);
                        } else {
                            openFileList(AUDIO_REQUEST_CODE);
                        }
                    }
                }
            }, permissions);
            return;
        }
        // Same step as in the permission callback, for when permissionsGranted is already true.
        if (audioItem != null) {
            voiceToTxt(1);
        } else {
            openFileList(AUDIO_REQUEST_CODE);
        }
    }
}
