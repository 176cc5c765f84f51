/*
 * Takes a video file, extracts its audio into a WAV file, records it as an Audio row in LitePal
 * and starts the base screen's voiceToTxt processing. It reuses VoiceFragment's state: id,
 * audioItem, recordDir, the language choices, mProgressDialog and mPlayer. onClickExport checks
 * that both languages are chosen, requests permissions once, sets recordDir and then either
 * processes the current audioItem or opens the file list with VIDEO_REQUEST_CODE. importVideoFiles
 * takes a chosen path and skips the work if that output is already stored. Otherwise it runs
 * VideoToAudio, and the callbacks move progress into a dialog, save the record, prepare the player
 * and start processing.
 */
package com.jallenex.audiobranch.fragment;

import android.os.Build;
import android.os.Environment;

import butterknife.OnClick;

import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.core.permission.Permission;
import com.jallenex.audiobranch.core.permission.PermissionListener;
import com.jallenex.audiobranch.dao.Audio;
import com.jallenex.audiobranch.utils.XToastUtils;
import com.jallenex.audiobranch.utils.ffmpeg.AudioFormat;
import com.jallenex.audiobranch.utils.ffmpeg.IConvertCallback;
import com.jallenex.audiobranch.utils.ffmpeg.VideoToAudio;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xutil.XUtil;
import com.xuexiang.xutil.common.StringUtils;
import com.xuexiang.xutil.common.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import org.litepal.LitePal;

/**
 * 视频
 */
@Page
public class VideoFragment extends VoiceFragment {
    private static final String TAG = VideoFragment.class.getSimpleName();

    @Override
    protected void setTitle() {
        titleBar.setTitle(getResources().getString(R.string.video_title));
        // A positive id means an audio record already exists, so the button reads as "start"
        // instead of "export".
        if (id > 0) {
            tvImport.setText(getResources().getString(R.string.voice_do_start));
        } else {
            tvImport.setText(getResources().getString(R.string.video_export));
        }
    }


    /**
     * 导入
     *
     * @param filePath
     */
    @Override
    protected void importVideoFiles(String filePath) {
        // An empty path returns before any dialog is shown.
        if (StringUtils.isEmpty(filePath)) return;
        showLoaing("");
        IConvertCallback callback = null;
        try {
            // The name lies between the last '/' and the last '.', e.g. "/sdcard/DCIM/clip.mp4"
            // gives "clip" and an output of recordDir + "audio_clip.wav"; a path with no '.' after
            // the last '/' throws here and ends in the catch below.
            String fileShortPath = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
            String toFilePath = recordDir + "audio_" + fileShortPath + ".wav";
            // Duplicates are detected by output path, so importing the same video name twice only
            // shows the "already exists" toast.
            if (LitePal.where("FilePath= ? ", toFilePath).count(Audio.class) == 0) {
                //准备转换回调，进度条弹窗在回调中显示
                callback = new IConvertCallback() {
                    @Override
                    public void onProgress(int percent, long timeMill) {
                        //进度条显示
                        if (!mProgressDialog.isShowing()) {
                            hideLoaing();
                            mProgressDialog.show();
                        }
                        // Scales the 0-100 percent to the dialog's maximum, e.g. percent 37 with
                        // max 1000 gives 370.
                        int progress = (int) (mProgressDialog.getMax() * (percent / (100.0)));
                        mProgressDialog.setProgress(progress);
                    }

                    @Override
                    public void onSuccess(File convertedFile, int time) {
                        // The record marks the audio as source 2, WAV, not uploaded and not
                        // default, with the duration value the converter reports.
                        audioItem = new Audio();
                        audioItem.setFilePath(toFilePath);
                        audioItem.setFileTitle(fileShortPath);
                        audioItem.setIsUpload(0);
                        audioItem.setFileLength(convertedFile.length());
                        audioItem.setFileSource(2);
                        audioItem.setFormat("WAV");
                        audioItem.setIsDefault(0);
                        audioItem.setTimes(time);
                        audioItem.setCreateTime(new Date());
                        // save runs before the UI work; an id above 0 afterwards is what marks a
                        // successful save below.
                        audioItem.save();
                        // The dialog, toast and player are touched on the UI thread through this
                        // runnable.
                        XUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.cancel();
                                mProgressDialog.hide();
                                // A non-positive id means the row was not stored, so the import is
                                // reported as failed.
                                if (audioItem.getId() > 0) {
                                    id = audioItem.getId();
                                    XToastUtils.success(getResources().getString(R.string.file_import_success));
                                    try {
                                        // The new WAV becomes the player's source so voice_time
                                        // can be read from it; an IOException is only printed, and
                                        // the duration is still read.
                                        mPlayer.setDataSource(audioItem.getFilePath());
                                        mPlayer.prepare();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    voice_time = mPlayer.getDuration();
                                    // Starts processing with the same voiceToTxt(1) call that the
                                    // export button makes for an existing record.
                                    voiceToTxt(1);
                                    hideLoaing();
                                } else {
                                    XToastUtils.error(getResources().getString(R.string.file_import_fail));
                                    hideLoaing();
                                }
                            }
                        });

                    }

                    @Override
                    public void onFailure(Exception error) {
                        // The failure path posts its toast and dialog cleanup to the UI thread.
                        hideLoaing();
                        XUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                XToastUtils.error(getResources().getString(R.string.file_import_fail));
                                mProgressDialog.cancel();
                                mProgressDialog.hide();
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        // Cancellation closes the dialogs directly, without posting to the UI
                        // thread.
                        hideLoaing();
                        mProgressDialog.cancel();
                        mProgressDialog.hide();
                    }
                };
                //初始化执行
                VideoToAudio
                        .with(getContext())
                        .setFile(new File(filePath))
                        .setOutPath(toFilePath)
                        .setFormat(AudioFormat.WAV)
                        .setCallback(callback)
                        .convert();
            } else {
                hideLoaing();
                XToastUtils.toast(getResources().getString(R.string.file_import_exist));
            }
        } catch (Exception ex) {
            hideLoaing();
            XToastUtils.error(getResources().getString(R.string.file_import_fail));
            Logger.eTag(TAG, ex);
        }

    }

    /**
     * 提取音频
     */
    @OnClick(R.id.voice_import)
    public void onClickExport() {
        // Clicks are ignored while processing runs; once it is over the button closes the page
        // with the record id.
        if (isStartTran) return;
        if (isOver) {
            closePage(id);
        } else {
            // A missing source or target language opens its picker and stops here; the user must
            // tap again afterwards.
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
            // Differing languages set multiple to 2; matching ones leave it at its current value.
            if (!selectedlanguage.equals(selectedtanslanguage)) {
                multiple = 2;
            }
            // permissionsGranted records that permissions were granted, so the request is made
            // only once per fragment instance.
            if (!permissionsGranted) {
                // The storage path and visualizer are set up only after the permissions are
                // granted.
                Permission.multiplePermissions(getContext(), new PermissionListener() {
                    @Override
                    public void onCallback(boolean isOk) {
                        if (!isOk) {
                            showToastLong(getResources().getString(R.string.refuse_permissions));
                        } else {
                            permissionsGranted = true;
                            // Android Q and above use the app's own documents folder, while older
                            // versions use the shared external storage root; both append the same
                            // subfolder.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                recordDir = String.format(Locale.getDefault(), "%s/Record/jallenexAudio/", getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath());
                            } else {
                                recordDir = String.format(Locale.getDefault(), "%s/Record/jallenexAudio/", Environment.getExternalStorageDirectory().getAbsolutePath());
                            }
                            // The visualizer is bound before processing or picking a file.
                            bindVisualizer();
                            // An already loaded audioItem goes straight to processing; otherwise
                            // the file list opens for a video.
                            if (audioItem != null) {
                                voiceToTxt(1);
                            } else {
                                openFileList(VIDEO_REQUEST_CODE);
                            }
                        }
                    }
                }, permissions);
            } else {
                // Same choice as in the callback, taken when permissions were granted earlier in
                // this instance.
                if (audioItem != null) {
                    voiceToTxt(1);
                } else {
                    openFileList(VIDEO_REQUEST_CODE);
                }
            }
        }
    }


}
