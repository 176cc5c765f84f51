/*
 * Shows a stored audio record, or an empty page when no id is given, and turns its audio into
 * source-language text and, when the two chosen languages differ, into translated text. initViews
 * picks the permission list, reads the id argument, routes the back key to funBack and calls
 * initLoad. initLoad loads the Audio row with LitePal, fills the text boxes from saved text files,
 * resolves both languages, prepares the MediaPlayer and calls bindVisualizer. For actions other
 * than 2, voiceToTxt checks the languages, the network and the account's remaining time before
 * doing starts the translator. Its callbacks play the audio, run the elapsed-time timer and build
 * convertResult and transResult; on stop or cancel, saveData writes both results to text files and
 * updates the row. isStartTran is shared state: it locks the language buttons and turns the back
 * key into a confirm-and-stop dialog.
 */
package com.jallenex.audiobranch.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.activity.SelectAudioActivity;
import com.jallenex.audiobranch.activity.SelectVideoActivity;
import com.jallenex.audiobranch.adapter.entity.UserInfo;
import com.jallenex.audiobranch.core.BaseActivity;
import com.jallenex.audiobranch.core.BaseFragment;
import com.jallenex.audiobranch.core.http.ApiService;
import com.jallenex.audiobranch.core.http.AppDevice;
import com.jallenex.audiobranch.core.permission.Permission;
import com.jallenex.audiobranch.dao.Audio;
import com.jallenex.audiobranch.dao.VoiceLanguage;
import com.jallenex.audiobranch.inter.FragmentBackListener;
import com.jallenex.audiobranch.translate.Translator;
import com.jallenex.audiobranch.translate.TranslatorCallBack;
import com.jallenex.audiobranch.translate.TranslatorMgr;
import com.jallenex.audiobranch.translate.TranslatorProvider;
import com.jallenex.audiobranch.utils.FileUtils;
import com.jallenex.audiobranch.utils.Utils;
import com.jallenex.audiobranch.utils.XToastUtils;
import com.jallenex.audiobranch.view.AudioView;
import com.jallenex.audiobranch.window.LanguagePopupWindow;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.DialogLoader;
import com.xuexiang.xutil.XUtil;
import com.xuexiang.xutil.common.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.LitePal;

/**
 * setTitle, importAudioFiles and importVideoFiles have empty bodies and are protected, so a
 * subclass may override them; the rest of the flow is complete in this class.
 */
public class VoiceFragment extends BaseFragment {

    private static final String TAG = VoiceFragment.class.getSimpleName();
    public static final int AUDIO_REQUEST_CODE = 2061; // request codes must fit in 16 bits (FragmentActivity)
    /**
     * Kept distinct from AUDIO_REQUEST_CODE so onActivityResult can tell which picker returned,
     * and so openFileExplorer and openFileList can choose the MIME filter or list screen from the
     * code alone.
     */
    public static final int VIDEO_REQUEST_CODE = 2062;
    /**
     * These views are injected by ButterKnife from the layout ids; several callbacks below
     * null-check them before touching them.
     */
    @BindView(R.id.tv_audio_from_language)
    Button tvLanguageFrom;
    @BindView(R.id.tv_audio_to_language)
    Button tvLanguageTo;
    @BindView(R.id.frame_audio_result)
    FrameLayout frameResult;
    @BindView(R.id.frame_audio_result_trans)
    FrameLayout frameResultTrans;
    @BindView(R.id.et_audio_result)
    EditText tvResult;
    @BindView(R.id.et_audio_result_trans)
    EditText tvResultTrans;
    @BindView(R.id.view_audio_line)
    View vLine;
    @BindView(R.id.tv_audio_timer)
    TextView tvTimer;
    @BindView(R.id.view_audio_wave)
    AudioView audioView;
    @BindView(R.id.tv_audio_import)
    TextView tvImport;
    @BindView(R.id.audio_export_frame)
    FrameLayout frameExport;
    @BindView(R.id.btn_audio_copy_from)
    ImageButton btCopyFrom;
    @BindView(R.id.btn_audio_copy_to)
    ImageButton btCopyTo;
    /**
     * Set by bindVisualizer only when every permission is granted; otherwise it stays empty.
     */
    protected String recordDir = "";
    protected boolean permissionsGranted = false;
    /**
     * Row id of the Audio record, taken from the "id" argument. A value of 0, which is also what
     * an absent key gives, means no record is loaded and initLoad only calls setTitle.
     */
    protected Integer id = 0;
    protected Translator translator;
    protected TitleBar titleBar;
    /**
     * Language codes and their display names. initLoad turns a null code into "", so the equals
     * calls in the pickers and in voiceToTxt have a non-null receiver.
     */
    protected String selectedlanguage = "", selectedlanguageName = "";
    protected String selectedtanslanguage = "", selected_tans_language_name = "";
    protected int mTimeCounter = 0, reduce_second = 0, voice_time = 0; //音频时长（毫秒）
    /**
     * True from translatorStarted until failure, stop or cancel. While it is true, both language
     * buttons refuse changes and funBack asks for confirmation before stopping.
     */
    protected boolean isStartTran = false;
    protected Audio audioItem;
    protected MediaPlayer mPlayer;
    protected Visualizer mVisualizer;
    /**
     * convertResult holds finished source sentences and transResult holds translated lines, each
     * ending in a newline. onStart clears both, and saveData writes them to files.
     */
    protected StringBuilder transResult = new StringBuilder(""), convertResult = new StringBuilder("");
    protected String[] permissions;
    protected boolean isGoBack = false;
    /**
     * Horizontal bar for the file-conversion step. While it shows, funBack refuses to leave the
     * page.
     */
    protected ProgressDialog mProgressDialog;
    /**
     * Charge multiplier. It is 1 for transcription only, and voiceToTxt sets it to 2 when the
     * languages differ. Nothing in this class sets it back to 1.
     */
    protected int multiple = 1;
    /**
     * Set as soon as changeButton receives "over".
     */
    protected boolean isOver = false;
    /**
     * Created lazily by timerCounter. It is set to null when its task passes voice_time, and also
     * in onDestroy.
     */
    private Timer timer_speed;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_audio;
    }

    @Override
    protected TitleBar initTitle(String title, View.OnClickListener listener) {
        View.OnClickListener listener_close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                funBack();
            }
        };
        titleBar = super.initTitle(getResources().getString(R.string.recording_title), listener_close);
        return titleBar;
    }

    @Override
    protected void initViews() {
        // From Q on, WRITE_EXTERNAL_STORAGE is left out of the list; on those versions
        // bindVisualizer uses the app's own Documents directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            id = bundle.getInt("id");
        }
        // Only a BaseActivity forwards key events here; under any other activity the back key is
        // not intercepted by this page.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.setFragmentBackListener(new FragmentBackListener() {
                @Override
                public boolean onBack(int keyCode, KeyEvent event) {
                    // Returning true consumes the key so funBack decides whether the page closes.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        funBack();
                        return true;
                    }
                    return false;
                }
            });
        }
        // initLoad runs last, so the permission list is already set when bindVisualizer checks it.
        initLoad();
    }


    @OnClick({R.id.tv_audio_from_language, R.id.tv_audio_to_language, R.id.btn_audio_copy_to, R.id.btn_audio_copy_from})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_audio_from_language:
                // The source language is locked during a run, since doing passes the chosen codes
                // to the translator when the run starts.
                if (isStartTran) {
                    showToastLong(getResources().getString(R.string.voice_tips_nochange));
                    return;
                }
                openSelectLanguage(view);
                break;
            case R.id.tv_audio_to_language:
                if (isStartTran) {
                    showToastLong(getResources().getString(R.string.voice_tips_nochange));
                    return;
                }
                openSelectLanguageTranslation(view);
                break;
            case R.id.btn_audio_copy_from:
                // Blank or whitespace-only text is not copied, and no toast is shown for it.
                String text = tvResult.getText().toString();
                if (text.trim().isEmpty()) {
                    return;
                }
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("Label", text);
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                XToastUtils.success(getString(R.string.public_copy_success));
                break;
            case R.id.btn_audio_copy_to:
                String text_trans = tvResultTrans.getText().toString();
                if (text_trans.trim().isEmpty()) {
                    return;
                }
                //获取剪贴板管理器：
                ClipboardManager cm_trans = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData_trans = ClipData.newPlainText("Label", text_trans);
                // 将ClipData内容放到系统剪贴板里。
                cm_trans.setPrimaryClip(mClipData_trans);
                XToastUtils.success(getString(R.string.public_copy_success));
                break;
            default:
                break;
        }
    }

    protected void funBack() {
        // Three outcomes. While the progress dialog shows, leaving is refused with a warning.
        // During a run, a confirm dialog stops playback and capture and asks the translator to
        // stop. Otherwise playback stops and the page closes with the record id.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            XToastUtils.warning(getResources().getString(R.string.voice_back_close_tip));
            return;
        }
        if (isStartTran) {
            String tips = getResources().getString(R.string.voice_back_confirm_tip);
            DialogLoader.getInstance().showConfirmDialog(getContext(), tips, getResources().getString(R.string.public_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (mPlayer.isPlaying()) {
                                mPlayer.stop();
                            }
                            if (mVisualizer != null) {
                                mVisualizer.setEnabled(false);
                            }
                            // voiceToTxt runs on a new thread so the dialog callback returns at
                            // once. isGoBack, set first, makes saveData close the page once the
                            // translator reports stop or cancel.
                            isGoBack = true;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    voiceToTxt(2);
                                }
                            }).start();
                            // This loading dialog stays up until saveData hides it on the UI
                            // thread, just before closePage.
                            showLoaing(getResources().getString(R.string.public_save_data_ing));
                        }
                    }, getResources().getString(R.string.public_no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } else {
            // Outside a run, the page closes at once with no save.
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            closePage(id);
        }
    }

    private void initLoad() {
        // The player is created once per fragment. The same instance is prepared here, has the
        // visualizer bound to its session, and is started by translatorStarted.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        mPlayer.stop();
        // A positive id loads the record. A missing row and a missing audio file show the same
        // error, close the page and return before the progress dialog, translator and visualizer
        // are built.
        if (id > 0) {
            audioItem = LitePal.find(Audio.class, id);
            if (audioItem == null) {
                XToastUtils.error(getResources().getString(R.string.voice_no_exist));
                closePage();
                return;
            }
            File mFile = new File(audioItem.getFilePath());
            if (!mFile.exists()) {
                XToastUtils.error(getResources().getString(R.string.voice_no_exist));
                closePage();
                return;
            }
            // Saved text is appended to the boxes. With no saved translation, the translation area
            // and its divider are hidden.
            if (!StringUtils.isEmpty(audioItem.getTxtPathTrans())) {
                tvResultTrans.getText().append(FileUtils.getFileContent(audioItem.getTxtPathTrans()));
            } else {
                vLine.setVisibility(View.GONE);
                frameResultTrans.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(audioItem.getTxtPath())) {
                tvResult.getText().append(FileUtils.getFileContent(audioItem.getTxtPath()));
            }
            // For a recording (source 0) whose title contains the default recording title string,
            // the row id is appended: a title T with id 7 shows as T7.
            if (audioItem.getFileSource() == 0 && audioItem.getFileTitle().indexOf(getResources().getString(R.string.recording_data_title)) >= 0) {
                titleBar.setTitle(audioItem.getFileTitle() + audioItem.getId());
            } else {
                titleBar.setTitle(audioItem.getFileTitle());
            }
            // Names are looked up in the VoiceLanguage table by code. An unknown code leaves the
            // name empty, so the button keeps its layout text.
            selectedlanguage = audioItem.getFromLanguage();
            if (!StringUtils.isEmpty(selectedlanguage)) {
                VoiceLanguage voiceLanguage = LitePal.where("language=?", selectedlanguage).findFirst(VoiceLanguage.class);
                if (voiceLanguage != null) {
                    selectedlanguageName = voiceLanguage.getName();
                }
            }
            if (selectedlanguage == null) {
                selectedlanguage = "";
            }
            // With no saved target, the device default code is used and its name is looked up the
            // same way.
            selectedtanslanguage = audioItem.getToLanguage();
            if (!StringUtils.isEmpty(selectedtanslanguage)) {
                VoiceLanguage voiceLanguage = LitePal.where("language=?", selectedtanslanguage).findFirst(VoiceLanguage.class);
                if (voiceLanguage != null) {
                    selected_tans_language_name = voiceLanguage.getName();
                }
            } else {
                selectedtanslanguage = Utils.getDefaultLanguageCode();
                VoiceLanguage voiceLanguage = LitePal.where("language=?", selectedtanslanguage).findFirst(VoiceLanguage.class);
                if (voiceLanguage != null) {
                    selected_tans_language_name = voiceLanguage.getName();
                }
            }
            if (selectedtanslanguage == null) {
                selectedtanslanguage = "";
            }
            if (!StringUtils.isEmpty(selected_tans_language_name)) {
                tvLanguageTo.setText(selected_tans_language_name);
                tvResultTrans.setHint(selected_tans_language_name);
            }
            // On IOException only the stack trace is printed and setup continues.
            try {
                mPlayer.setDataSource(audioItem.getFilePath());
                mPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Duration in milliseconds. It bounds the elapsed timer and sets the charge in whole
            // seconds.
            voice_time = mPlayer.getDuration();
            tvImport.setText(getResources().getString(R.string.voice_do_start));
        } else {
            setTitle();
        }
        // Fallback for the no-id path and for an empty target. If the default code has no
        // VoiceLanguage row, the target becomes empty, and voiceToTxt then asks the user to choose
        // one.
        if (StringUtils.isEmpty(selectedtanslanguage)) {
            selectedtanslanguage = Utils.getDefaultLanguageCode();
            VoiceLanguage voiceLanguage = LitePal.where("language=?", selectedtanslanguage).findFirst(VoiceLanguage.class);
            if (voiceLanguage != null) {
                selected_tans_language_name = voiceLanguage.getName();
            } else {
                selectedtanslanguage = "";
            }
        }
        tvResult.setHint(getResources().getString(R.string.voice_tips_selectedlanguage));
        // Last resort for a display name: the name is derived from the code by
        // Utils.getLanguageName.
        if (StringUtils.isEmpty(selected_tans_language_name) && !StringUtils.isEmpty(selectedtanslanguage)) {
            selected_tans_language_name = Utils.getLanguageName(selectedtanslanguage);
        }
        if (!StringUtils.isEmpty(selectedlanguageName)) {
            tvLanguageFrom.setText(selectedlanguageName);
        }
        if (!StringUtils.isEmpty(selected_tans_language_name)) {
            tvLanguageTo.setText(selected_tans_language_name);
            tvResultTrans.setHint(selected_tans_language_name);
        }
        //需要判断网络是否连接
        if (!Utils.isNetworkConnected(getContext())) {
            //连接整理失败
            XToastUtils.error(getResources().getString(R.string.public_network_connect_tip));
        } else {
            //同步一下会员信息，获取剩余时间
            synchronizeVipmm(null);
        }
        // Built after any saved text is loaded. Being cancelable, the user can dismiss it, which
        // ends funBack's refusal to leave.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.voice_progress_convert);
        mProgressDialog.setCancelable(true);
        // The result boxes stay selectable and scrollable but open no soft keyboard. The stop and
        // cancel callbacks turn the keyboard back on.
        tvResult.setShowSoftInputOnFocus(false);
        tvResultTrans.setShowSoftInputOnFocus(false);
        tvResult.setTextIsSelectable(true);
        tvResultTrans.setTextIsSelectable(true);
        tvResult.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvResultTrans.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvResult.setHint(getResources().getString(R.string.voice_tips_selectedlanguage));
        // One translator per page; doing reuses it for every run.
        translator = TranslatorMgr.getInstance().create(TranslatorProvider.Microsoft, getContext());
        //音频
        bindVisualizer();
    }

    protected void bindVisualizer() {
        // Without every permission in the list, nothing below runs and mVisualizer stays null.
        permissionsGranted = Permission.hasPermissions(getContext(), permissions);
        if (permissionsGranted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                recordDir = String.format(Locale.getDefault(), "%s/Record/demoAudio/", getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath());
            } else {
                recordDir = String.format(Locale.getDefault(), "%s/Record/demoAudio/", Environment.getExternalStorageDirectory().getAbsolutePath());
            }
            // Bound to the player's audio session, so it captures exactly what mPlayer plays. The
            // largest capture size in the range gives the most FFT points.
            mVisualizer = new Visualizer(mPlayer.getAudioSessionId());
            mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

            // Only FFT data is used, and the waveform callback is empty. Capture is delivered off
            // the UI thread, so the bytes are posted to audioView, which is null-checked there.
            Visualizer.OnDataCaptureListener mDataCaptureListener = new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform,
                                                  int samplingRate) {
                }

                @Override
                public void onFftDataCapture(Visualizer visualizer, final byte[] fft,
                                             int samplingRate) {
                    XUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (audioView != null) {
                                audioView.setWaveData(fft);
                            }
                        }
                    });
                }
            };
            // Captures at half the maximum rate, with both waveform and FFT delivery requested.
            mVisualizer.setDataCaptureListener(
                    mDataCaptureListener, Visualizer.getMaxCaptureRate() / 2, true, true);

            // At completion, capture is turned off only if the timer has reached the duration.
            // Otherwise the timer task turns it off once mTimeCounter passes voice_time.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.i(TAG, " OnCompletionListener ,end");
                    if (mTimeCounter >= voice_time) {
                        mVisualizer.setEnabled(false);
                    }
                }
            });
        }
    }

    /**
     * The work is posted so the cursor moves after the current UI work, including the text just
     * appended. Putting the selection at the end scrolls the box to its bottom. Errors are logged
     * or ignored.
     */
    private void scrollTextView(EditText textView) {
        //滚动到最低部
        try {
            textView.post(new Runnable() {
                @Override
                public void run() {
                    if (textView != null) {
                        try {
                            textView.setSelection(textView.getText().length());
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }
            });
        } catch (Exception e2) {

        }
    }

    private void saveData() {
        // Runs on a background thread. It stores both language codes, writes each non-empty result
        // to a text file beside the audio and updates the row. Only when isGoBack is set does it
        // then close the page on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                audioItem.setFromLanguage(selectedlanguage);
                audioItem.setToLanguage(selectedtanslanguage);
                String from_text = convertResult.toString();
                if (!StringUtils.isEmpty(from_text)) {
                    // Text files sit beside the audio file. For "/d/rec_12.m4a", baseName is
                    // "rec_12", ext is "m4a", and the text goes to "/d/txt_rec_12.txt". The path
                    // needs a '/' and a '.' after it, or substring throws.
                    String baseName = audioItem.getFilePath().substring(audioItem.getFilePath().lastIndexOf("/") + 1, audioItem.getFilePath().lastIndexOf("."));
                    String ext = audioItem.getFilePath().substring(audioItem.getFilePath().lastIndexOf(".") + 1);
                    String txtfileName = "txt_" + baseName + ".txt";
                    String txtPath = audioItem.getFilePath().replace(baseName + "." + ext, txtfileName);
                    FileUtils.writeTxtToFile(from_text, txtPath);
                    audioItem.setTxtPath(txtPath);
                }
                String to_text = transResult.toString();
                if (!StringUtils.isEmpty(to_text)) {
                    // Same naming as above with a txt_trans_ prefix: "/d/rec_12.m4a" gives
                    // "/d/txt_trans_rec_12.txt".
                    String baseName = audioItem.getFilePath().substring(audioItem.getFilePath().lastIndexOf("/") + 1, audioItem.getFilePath().lastIndexOf("."));
                    String ext = audioItem.getFilePath().substring(audioItem.getFilePath().lastIndexOf(".") + 1);
                    String txtfileName = "txt_trans_" + baseName + ".txt";
                    String txtPathTrans = audioItem.getFilePath().replace(baseName + "." + ext, txtfileName);
                    FileUtils.writeTxtToFile(to_text, txtPathTrans);
                    audioItem.setTxtPathTrans(txtPathTrans);
                }
                // A result that is empty leaves the earlier text path on the row unchanged, since
                // its setter is skipped.
                audioItem.update(audioItem.getId());
                if (isGoBack) {
                    XUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoaing();
                            closePage(audioItem.getId());
                        }
                    });
                }
            }
        }).start();
    }


    private void doing(int action) {
        // Passes the file, both codes and the action to the translator; the literal 1 is passed as
        // it stands. The callbacks below drive the dialogs, playback, timer, text boxes and
        // saving, and several post their view work through XUtil.runOnUiThread.
        translator.file2Text(audioItem.getFilePath(), selectedlanguage, selectedtanslanguage, action, 1, new TranslatorCallBack() {

            @Override
            public void onStart(int morder) {
                // A new run starts with no text and no elapsed time.
                convertResult.setLength(0);
                transResult.setLength(0);
                mTimeCounter = 0;
                try {
                    tvResult.getText().clear();
                    tvResultTrans.getText().clear();
                } catch (Exception e) {

                }
                // A loading dialog covers the conversion until the first progress report replaces
                // it.
                showLoaing(getResources().getString(R.string.voice_progress_convert));
            }

            @Override
            public void onProgress(int percent, long current) {
                // On the first report the loading dialog gives way to the horizontal bar, which is
                // then kept showing.
                hideLoaing();
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
                //0--100
                mProgressDialog.setProgress((int) (mProgressDialog.getMax() * (percent / 100.0)));
            }

            @Override
            public void converSuccess() {
                closeLoading();

            }

            @Override
            public void converFail() {
                // Conversion failed, so the panel returns to its start state and the user can try
                // a new run.
                isStartTran = false;
                closeLoading();
                changeButton("start");
                showToastLong(R.string.voice_format_fail);
            }

            @Override
            public void translatorStarted(File file) {
                // Playback, FFT capture and the elapsed timer start together. Then
                // voice_time/1000*multiple seconds are charged; for 65400 ms with two languages
                // that is 65*2 = 130, the partial second being dropped.
                isStartTran = true;
                changeButton("doing");
                mPlayer.start();
                mVisualizer.setEnabled(true);
                // A Thread can be started only once. The first run starts timerCounter. Later runs
                // call run() directly, which schedules a fresh task on the calling thread and
                // returns.
                if (timerCounter.getState() == Thread.State.NEW) {
                    timerCounter.start();
                } else {
                    timerCounter.run();
                }
                //扣除相应的会员时间，并记录
                ApiService.updateVipmm(voice_time / 1000 * multiple, new ApiService.HttpUserCallback() {
                    @Override
                    public void onCallback(int code, UserInfo userInfo) {
                        hideLoaing();
                        // When the charge call does not report code 1, the same number of seconds
                        // is handed to setreduceVipmm.
                        if (code != 1) {
                            //可能异常什么的，需要加个任务
                            ApiService.setreduceVipmm(voice_time / 1000 * multiple);
                        }
                    }
                });
            }


            @Override
            public void translatoring(String from_text, String trans_text) {
                // Interim text. The box is rebuilt as all finished sentences followed by the
                // current partial one, so each new partial replaces the last instead of piling up.
                XUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoaing();
                        if (tvResult != null) {
                            tvResult.getText().clear();
                            tvResult.append(convertResult);
                            tvResult.append(from_text);
                            scrollTextView(tvResult);
                            // The copy button appears once there is text to copy.
                            if (btCopyFrom.getVisibility() == View.GONE) {
                                btCopyFrom.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }


            @Override
            public void translatorTxt(String text) {
                // Translated lines are kept only when the codes differ. With one language,
                // transResult stays empty and saveData writes no translation file.
                if (!selectedlanguage.equals(selectedtanslanguage)) {
                    //不一样翻译一下
                    if (tvResultTrans != null) {
                        transResult.append(text + "\n");
                        tvResultTrans.getText().clear();
                        tvResultTrans.append(transResult);
                        scrollTextView(tvResultTrans);
                        if (btCopyTo.getVisibility() == View.GONE) {
                            btCopyTo.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void translatored(String from_text, String trans_text) {
                if (tvResult != null) {
                    // Each finished sentence is stored with a newline. The next translatoring call
                    // shows it ahead of the new partial text.
                    convertResult.append(from_text + "\n");
                }
            }

            @Override
            public void translatorFial(String msg) {
                // Translation failure only clears the running flag and closes the dialogs; nothing
                // is saved.
                isStartTran = false;
                closeLoading();
            }

            @Override
            public void synthesisCanceled(String msg) {
                // Cancel and stop end a run the same way. Keyboard input comes back, the results
                // are saved (closing the page if isGoBack is set), and the panel moves to its
                // finished state.
                isStartTran = false;
                tvResult.setShowSoftInputOnFocus(true);
                tvResultTrans.setShowSoftInputOnFocus(true);
                saveData();
                changeButton("over");
            }

            @Override
            public void translatorStopped(boolean success, File file) {
                isStartTran = false;
                tvResult.setShowSoftInputOnFocus(true);
                tvResultTrans.setShowSoftInputOnFocus(true);
                saveData();
                changeButton("over");
            }

        });
    }

    //语音转文字
    protected void voiceToTxt(int action) {
        // action 2 goes straight to doing(), with no language, network or balance check. funBack
        // uses this while a transcription is running.
        if (action == 2) {
            doing(action);
        } else {
            // Each missing language shows a hint and opens its picker, then returns. The user
            // starts again after choosing.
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
            //需要判断网络是否连接
            if (!Utils.isNetworkConnected(getContext())) {
                //连接整理失败
                XToastUtils.error(getResources().getString(R.string.public_network_connect_tip));
            } else {
                if (!selectedlanguage.equals(selectedtanslanguage)) {
                    //不一样翻译一下
                    multiple = 2;
                }
                // Seconds needed for this run: 90500 ms with two languages gives 90*2 = 180.
                int reduce_vipmm = voice_time / 1000 * multiple;
                showLoaing("");
                // The balance comes from getBaseConfig. A code other than 1 only hides the loader.
                // A null user opens login, too little time opens recharge, and otherwise a confirm
                // dialog showing the seconds leads to doing.
                ApiService.getBaseConfig(2, 0, new ApiService.HttpUserCallback() {
                    @Override
                    public void onCallback(int code, UserInfo userInfo) {
                        hideLoaing();
                        if (code == 1) {
                            if (userInfo != null) {
                                if (userInfo.getVipMM() < reduce_vipmm) {
                                    //时长不够
                                    XToastUtils.error(R.string.recording_no_time);
                                    openRecharge(2);
                                } else {
                                    String tips = String.format(getResources().getString(R.string.voice_do_confirm_tip2), String.valueOf(reduce_vipmm));
                                    DialogLoader.getInstance().showConfirmDialog(getContext(), tips, getResources().getString(R.string.public_yes),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    doing(action);
                                                }
                                            }, getResources().getString(R.string.public_no),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                }
                            } else {
                                openLogin();
                            }
                        }
                    }
                });
            }
        }
    }

    private void closeLoading() {
        // Posts to the UI thread, so translator callbacks on other threads can call it. The dialog
        // object is kept and reused for the next run.
        XUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoaing();
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                    mProgressDialog.hide();
                }

            }
        });
    }

    private void changeButton(String dealMenu) {
        // Maps "start", "doing" and "over" to the panel's three states: the import text, the timer
        // with the wave, or the finished text. isOver is set at once, before the posted update
        // runs.
        if (dealMenu.equals("over")) {
            isOver = true;
        }
        XUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing changes when frameExport is null. Every state except "start" also closes
                // both dialogs.
                if (frameExport != null) {
                    if (!dealMenu.equalsIgnoreCase("start")) {
                        hideLoaing();
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.cancel();
                            mProgressDialog.hide();
                        }
                    }
                    switch (dealMenu) {
                        case "start":
                            tvTimer.setVisibility(View.GONE);
                            audioView.setVisibility(View.GONE);
                            tvImport.setText(getResources().getString(R.string.voice_do_start));
                            tvImport.setVisibility(View.VISIBLE);
                            break;
                        case "doing":
                            tvTimer.setVisibility(View.VISIBLE);
                            audioView.setVisibility(View.VISIBLE);
                            tvImport.setVisibility(View.GONE);
                            break;
                        case "over":
                            tvTimer.setVisibility(View.GONE);
                            audioView.setVisibility(View.GONE);
                            tvImport.setText(getResources().getString(R.string.voice_do_over));
                            tvImport.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Timer driving the elapsed-time display. Each tick adds 1000 ms while mTimeCounter <=
     * voice_time, so for voice_time 2500 the ticks read 1000, 2000 and 3000, and the next tick
     * stops capture and cancels the Timer, which is dropped so that a later run builds a new one.
     */
    private Thread timerCounter = new Thread(new Runnable() {
        // Schedules a repeating 1-second task that begins at once. Its first tick raises
        // mTimeCounter to 1000 before sending the message, so the display starts at one second.
        public void run() {
            try {
                if (timer_speed == null) {
                    timer_speed = new Timer();
                }
                TimerTask task = new TimerTask() {  //运行定时任务
                    public void run() {
                        if (mTimeCounter <= voice_time) {
                            mTimeCounter = mTimeCounter + 1000;
                            mHandler.sendEmptyMessage(1);
                        } else {
                            mVisualizer.setEnabled(false);
                            timer_speed.cancel();
                            timer_speed = null;
                        }
                    }
                };
                timer_speed.schedule(task, 0, 1000);  //每1秒执行一次,毫秒数

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

    /**
     * Created without a Looper argument, so it handles messages on the thread that built the
     * fragment. The timer task sends what 1 from its own thread, and tvTimer is updated here.
     */
    private Handler mHandler = new Handler() {
        public void dispatchMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    XToastUtils.error(getResources().getString(R.string.public_network_connect_tip));
                    break;
                case 1:
                    if (tvTimer != null) {
                        // A value of zero or less shows 00:00:00; otherwise whole seconds are
                        // formatted, so 3000 ms becomes 3.
                        if (mTimeCounter <= 0) {
                            tvTimer.setText("00:00:00");
                        } else {
                            tvTimer.setText(Utils.formatSecond(mTimeCounter / 1000));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    protected void openSelectLanguage(View v) {
        // Picking a source language also fills an empty target with the same code, and stores the
        // source code with AppDevice. Equal codes hide the translation area and its divider;
        // different codes show them.
        LanguagePopupWindow mLanguagePopupWindow = new LanguagePopupWindow(getContext(), selectedlanguage);
        mLanguagePopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        mLanguagePopupWindow.setLanguageSelectCallback(new LanguagePopupWindow.LanguageSelectCallback() {
            @Override
            public void onCallback(VoiceLanguage language) {
                selectedlanguage = language.getLanguage();
                selectedlanguageName = language.getName();
                tvLanguageFrom.setText(language.getName());
                tvResult.setHint(language.getName());
                AppDevice.setAudiolanguage(selectedlanguage);
                if (StringUtils.isEmpty(selectedtanslanguage)) {
                    selectedtanslanguage = selectedlanguage;
                    tvLanguageTo.setText(language.getName());
                    tvResultTrans.setHint(language.getName());
                }
                if (selectedlanguage.equals(selectedtanslanguage)) {
                    vLine.setVisibility(View.GONE);
                    tvResultTrans.setVisibility(View.GONE);
                    frameResultTrans.setVisibility(View.GONE);
                } else {
                    vLine.setVisibility(View.VISIBLE);
                    tvResultTrans.setVisibility(View.VISIBLE);
                    frameResultTrans.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    protected void openSelectLanguageTranslation(View v) {
        // Same pattern for the target. Here AppDevice.setAudiolanguage receives the target code.
        LanguagePopupWindow mLanguagePopupWindow = new LanguagePopupWindow(getContext(), selectedtanslanguage);
        mLanguagePopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        mLanguagePopupWindow.setLanguageSelectCallback(new LanguagePopupWindow.LanguageSelectCallback() {
            @Override
            public void onCallback(VoiceLanguage language) {
                selectedtanslanguage = language.getLanguage();
                selected_tans_language_name = language.getName();
                tvLanguageTo.setText(selected_tans_language_name);
                tvResultTrans.setHint(selected_tans_language_name);
                AppDevice.setAudiolanguage(selectedtanslanguage);
                if (selectedlanguage.equals(selectedtanslanguage)) {
                    vLine.setVisibility(View.GONE);
                    tvResultTrans.setVisibility(View.GONE);
                    frameResultTrans.setVisibility(View.GONE);
                } else {
                    vLine.setVisibility(View.VISIBLE);
                    tvResultTrans.setVisibility(View.VISIBLE);
                    frameResultTrans.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels the timer, then disables and releases the visualizer before the player whose
        // session it is bound to. The fields are nulled so later null checks see them as gone.
        super.onDestroy();
        if (timer_speed != null) {
            timer_speed.cancel();
            timer_speed = null;
        }

        if (mVisualizer != null) {
            mVisualizer.setEnabled(false);
            mVisualizer.release();
            mVisualizer = null;
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // setTitle runs on every resume; it is empty in this class.
        setTitle();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Empty hook, protected so a subclass can supply the title. initLoad also calls it when no id
     * is given.
     */
    protected void setTitle() {

    }

    protected void openFileExplorer(int requestCode) {
        // Asks for an openable document filtered by type: audio for AUDIO_REQUEST_CODE, video for
        // VIDEO_REQUEST_CODE and any type otherwise. If starting the picker throws, a failure
        // toast is shown instead.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        //这里就是根据你的文件类型来打开你的文件资源管理器
        if (requestCode == AUDIO_REQUEST_CODE) {
            intent.setType("audio/*");
        } else if (requestCode == VIDEO_REQUEST_CODE) {
            intent.setType("video/*");
        } else {
            intent.setType("*/*");
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            showToastShort(R.string.public_fail_tips);
        }
    }

    protected void openFileList(int requestCode) {
        // Opens the app's own list screen for the given code; any other code does nothing.
        if (requestCode == VIDEO_REQUEST_CODE) {
            Intent intent = new Intent(getActivity(), SelectVideoActivity.class);
            startActivityForResult(intent, requestCode);
        } else if (requestCode == AUDIO_REQUEST_CODE) {
            Intent intent_audio = new Intent(getActivity(), SelectAudioActivity.class);
            startActivityForResult(intent_audio, requestCode);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AUDIO_REQUEST_CODE && resultCode == FragmentActivity.RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                String audioPath = bundle != null ? bundle.getString("param") : null;
                if (StringUtils.isEmpty(audioPath)) {
                    Uri uri = data.getData();//得到uri，后面就是将uri转化成file的过程。
                    audioPath = FileUtils.getPath(getContext(), uri);
                }
                if (audioPath == null || audioPath.indexOf("/demoAudio/") > 0) {
                    showToastShort(R.string.public_fail_tips);
                    return;
                }
                importAudioFiles(audioPath);
            }
        } else if (requestCode == VIDEO_REQUEST_CODE && resultCode == FragmentActivity.RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                String videoPath = bundle != null ? bundle.getString("param") : null;
                if (StringUtils.isEmpty(videoPath)) {
                    Uri uri = data.getData();//得到uri，后面就是将uri转化成file的过程。
                    videoPath = FileUtils.getPath(getContext(), uri);
                }
                if (videoPath == null || videoPath.indexOf("/demoAudio/") > 0) {
                    showToastShort(R.string.public_fail_tips);
                    return;
                }
                importVideoFiles(videoPath);
            }
        }
    }

    /**
     * Empty hook that receives the chosen audio path; being protected, a subclass may act on it.
     */
    protected void importAudioFiles(String mFilePath) {

    }

    /**
     * Empty hook that receives the chosen video path, in the same way as importAudioFiles.
     */
    protected void importVideoFiles(String mFilePath) {

    }

}
