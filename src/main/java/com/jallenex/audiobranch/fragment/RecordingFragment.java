package com.jallenex.audiobranch.fragment;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.jallenex.audiobranch.Constants;
import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.adapter.entity.UserInfo;
import com.jallenex.audiobranch.core.BaseActivity;
import com.jallenex.audiobranch.core.BaseFragment;
import com.jallenex.audiobranch.core.http.ApiService;
import com.jallenex.audiobranch.core.http.AppDevice;
import com.jallenex.audiobranch.core.permission.Permission;
import com.jallenex.audiobranch.core.permission.PermissionListener;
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
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.DialogLoader;
import com.xuexiang.xutil.XUtil;
import com.xuexiang.xutil.common.StringUtils;
import com.xuexiang.xutil.common.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.LitePal;

@Page
public class RecordingFragment extends BaseFragment {
    private static final String TAG = RecordingFragment.class.getSimpleName();
    @BindView(R.id.tv_recording_timer)
    TextView tvTimer;
    @BindView(R.id.img_recording_play)
    ImageView btnPlay;
    @BindView(R.id.img_recording_pause)
    ImageView btnPause;
    @BindView(R.id.view_recording_wave)
    AudioView audioView;
    @BindView(R.id.layout_recording_frame)
    FrameLayout frameBtn;
    @BindView(R.id.frame_recording_result)
    FrameLayout frameResult;
    @BindView(R.id.et_recording_result)
    EditText tvResult;
    @BindView(R.id.tv_recording_from_language)//选择语言
    Button tvLanguageFrom;//选择语言
    @BindView(R.id.img_recording_reset)
    ImageView ivReload;
    @BindView(R.id.img_recording_save)
    ImageView ivOk;

    @BindView(R.id.view_recording_line)
    View vLine;
    @BindView(R.id.frame_recording_result_trans)
    FrameLayout frameResultTrans;
    @BindView(R.id.et_recording_result_trans)
    EditText tvResultTrans;
    @BindView(R.id.tv_recording_to_language)//选择语言
    Button tvLanguageTo;//选择语言
    @BindView(R.id.btn_recording_copy_from)
    ImageButton btCopyFrom;
    @BindView(R.id.btn_recording_copy_to)
    ImageButton btCopyTo;

    /**
     * Set from Permission.hasPermissions in initViews and set to true once the runtime request
     * succeeds; while false, a tap on the record frame requests permissions instead of recording.
     */
    private boolean permissionsGranted = false;
    /**
     * True while recording is meant to run. The timer task counts time only while it is true,
     * startPause reads it to choose between start and pause, and every pause, reset or language
     * change clears it before calling doPlay, so no more seconds are charged.
     */
    private boolean isStartTran = false;
    /**
     * Recorded time in milliseconds, raised by 1000 on each timer tick; it is divided by 1000 for
     * the clock, stored as the Audio's times, and set back to 0 after a save or a reset.
     */
    private int mTimeCounter = 0;
    private Translator translator;
    private String[] permissions;
    /**
     * Set by the reset button. While it is set, live text clears both fields, finished sentences
     * empty the buffers, and closeEndUpdateVipmm clears the flag instead of closing the page.
     */
    private boolean isReload = false;
    private String selectedlanguage = "";//选择的口语言code
    private String selectedlanguageName = "";//口语言显示语
    /**
     * When this equals selectedlanguage the translation pane is hidden and translatorTxt ignores
     * incoming text.
     */
    private String selectedtanslanguage = "";//选择的翻译语言code
    private String selected_tans_language_name = "";//选择的翻译语言  用于将它转行为 文本 再翻译
    private int reduce_second = 0;
    /**
     * Seconds of VIP time used but not yet confirmed by the server. Each tick adds multiple to it;
     * a successful updateVipmm takes the reported amount off it; when offline, or when the report
     * fails, the whole value goes to ApiService.setreduceVipmm and is set to 0.
     */
    private int can_reduce_second = 0;
    /**
     * Time taken when a report is sent while recording continues, so the callback can count the
     * seconds that passed during the request.
     */
    private long start_reduce_time = 0;
    /**
     * Charge rate per recorded second. startPause sets it to 2 when the source and target
     * languages differ, so translating costs twice as fast.
     */
    private int multiple = 1;
    /**
     * Paths reported by translatorStarted. A non-empty list makes funBack ask whether to save
     * before it leaves.
     */
    private List<String> tempPaths = new ArrayList<>();
    /**
     * VIP balance as last returned by the server. The handler pauses recording once this minus
     * can_reduce_second drops to Constants.userOverTimes or lower.
     */
    private int userVipmm = 0;
    private Object lock_can_reduce_second = new Object();
    /**
     * Finished translation lines, each followed by a newline; replaced with a new builder by
     * clearTimer and on reset, and written to the txt_trans_ file on save.
     */
    private StringBuilder transResult = new StringBuilder();
    /**
     * Finished recognized sentences, each followed by a newline; shown ahead of the live partial
     * text and written to the txt_ file on save.
     */
    private StringBuilder convertResult = new StringBuilder();
    /**
     * Built on demand by timerCounterTask. Pause, stop and clearTimer cancel it and set it to
     * null, because a cancelled java.util.Timer cannot schedule again, so the next start needs a
     * fresh one.
     */
    private Timer timer_speed;
    /**
     * Takes tick messages from the Timer thread and runs the view updates on the looper of the
     * thread that built the fragment.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // Message 0 pauses the recording and shows the network tip.
                case 0:
                    doPlay(0);
                    showToastShort(R.string.public_network_connect_tip);
                    break;
                case 1:
                    if (null != tvTimer) {
                        Logger.iTag(TAG, "mTimeCounter=" + mTimeCounter);
                        // Example: mTimeCounter 65000 gives formatSecond(65), which shows
                        // "00:01:05".
                        if (mTimeCounter <= 0) {
                            tvTimer.setText("00:00:00");
                        } else {
                            tvTimer.setText(formatSecond(mTimeCounter / 1000));
                        }
                    }

                    // This check runs on every tick, so once the balance left over, after
                    // subtracting unreported seconds, reaches Constants.userOverTimes, recording
                    // pauses through doPlay(0).
                    if ((userVipmm - can_reduce_second) <= Constants.userOverTimes) {
                        doPlay(0);
                        showToastShort(R.string.recording_no_time);
                    }
                    break;
            }
        }
    };

    /**
     * Copy of can_reduce_second taken when a periodic report is sent. On success only this amount
     * is subtracted, so seconds that built up during the request stay owed.
     */
    private int this_reduce_second = 0;
    /**
     * Started once; later starts call the task's run() on the caller's thread instead, because a
     * Thread cannot be started twice (and a finished Thread may drop its task). run() only
     * schedules work on timer_speed and returns at once.
     */
    private Runnable timerCounterTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (timer_speed == null)
                    timer_speed = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // The Timer keeps firing while paused by a cleared isStartTran, but those
                        // ticks change nothing.
                        if (isStartTran) {
                            mTimeCounter = mTimeCounter + 1000;
                            synchronized (lock_can_reduce_second) {
                                // With multiple 2, thirty recorded seconds add 60 to the owed
                                // total.
                                can_reduce_second = can_reduce_second + 1 * multiple;
                            }
                            Log.e(TAG, "can_reduce_second0=" + can_reduce_second);
                            int secondCount = mTimeCounter / 1000;
                            Log.e(TAG, " Constants.config.getUpdateUserTimes()=" + Constants.config.getUpdateUserTimes());
                            // Reports whenever the elapsed seconds are a whole multiple of
                            // getUpdateUserTimes; with a value of 60, reports go out at seconds
                            // 60, 120, 180 and so on.
                            if (secondCount >= Constants.config.getUpdateUserTimes() && (secondCount % Constants.config.getUpdateUserTimes() == 0)) {
                                Log.e(TAG, "can_reduce_second1=" + can_reduce_second);
                                this_reduce_second = can_reduce_second;
                                ApiService.updateVipmm(can_reduce_second, new ApiService.HttpUserCallback() {
                                    @Override
                                    public void onCallback(int code, UserInfo userInfo) {
                                        if (code == 1) {
                                            synchronized (lock_can_reduce_second) {
                                                // Example: 65 owed and a snapshot of 60 leave 5
                                                // owed; the result is never below 0.
                                                can_reduce_second = can_reduce_second - this_reduce_second >= 0 ? can_reduce_second - this_reduce_second : 0;
                                                this_reduce_second = 0;
                                                Log.e(TAG, "can_reduce_second2=" + can_reduce_second);
                                                if (userInfo != null) {
                                                    // When the server returns a balance of 0 or less,
                                                    // the local balance is reduced by getUpdateUserTimes
                                                    // instead, with a floor of 0; otherwise the server
                                                    // value is used.
                                                    if (userInfo.getVipMM() <= 0) {
                                                        userVipmm = (userVipmm - Constants.config.getUpdateUserTimes() > 0) ? userVipmm - Constants.config.getUpdateUserTimes() : 0;
                                                    } else {
                                                        userVipmm = userInfo.getVipMM();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                            }

                            // Sent even when no report is due, so the clock redraws every second.
                            mHandler.sendEmptyMessage(1);
                        }
                    }
                };
                // Delay 0 and period 1000 ms, so the first tick runs at once and counts a second
                // straight away.
                timer_speed.schedule(task, 0, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Runs timerCounterTask the first time only; showOrHideMike checks its state to decide whether
     * to start it.
     */
    private Thread timerCounter = new Thread(timerCounterTask);


    @Override
    protected TitleBar initTitle(String title, View.OnClickListener listener) {
        // The title-bar back arrow goes through funBack, so an unsaved recording still brings up
        // the save prompt.
        return super.initTitle(getResources().getString(R.string.recording_title), view -> {
            funBack();
        });
    }

    @Override
    protected void initViews() {
        // Sends the hardware back key through funBack as well; only KEYCODE_BACK is consumed, and
        // every other key returns false.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setFragmentBackListener(new FragmentBackListener() {
                @Override
                public boolean onBack(int keyCode, KeyEvent keyEvent) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {  //点击了后退键
                        funBack();
                        result = true;
                    }
                    return result;
                }
            });
        }
        tvTimer.setText("00:00:00");
        //不弹出软键盘
        tvResult.setShowSoftInputOnFocus(false);
        tvResultTrans.setShowSoftInputOnFocus(false);
        tvResult.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvResultTrans.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Both languages start as the device default, so at first they are equal and the
        // translation pane is hidden.
        selectedlanguage = Utils.getDefaultLanguageCode();
        selectedtanslanguage = selectedlanguage;
        // When no VoiceLanguage row matches, the source button keeps its layout text, and the
        // target name falls back to Utils.getLanguageName below.
        VoiceLanguage voiceLanguage = LitePal.where("language=?", selectedlanguage).findFirst(VoiceLanguage.class);
        if (null != voiceLanguage) {
            selectedlanguageName = voiceLanguage.getName();
            selected_tans_language_name = selectedlanguageName;
            tvLanguageFrom.setText(selectedlanguageName);
            tvResult.setHint(selectedlanguageName);
        }
        if (StringUtils.isEmpty(selected_tans_language_name)) {
            selected_tans_language_name = Utils.getLanguageName(selectedtanslanguage);
        }
        if (!StringUtils.isEmpty(selected_tans_language_name)) {
            tvLanguageTo.setText(selected_tans_language_name);
            tvResultTrans.setHint(selected_tans_language_name);
        }

        // The pane is hidden when the two language codes match and shown when they differ.
        if (!StringUtils.isEmpty(selectedtanslanguage) || !StringUtils.isEmpty(selected_tans_language_name)) {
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
        //检查权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new String[]{
                    Manifest.permission.RECORD_AUDIO//监听音频输入
                    , Manifest.permission.READ_EXTERNAL_STORAGE//读取存储
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.RECORD_AUDIO//监听音频输入
                    , Manifest.permission.READ_EXTERNAL_STORAGE//读取存储
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE//写入存储
            };
        }
        // When permissionsGranted is true the recorder is set up now. Otherwise permissions are
        // requested on the first tap of the record button.
        permissionsGranted = Permission.hasPermissions(getContext(), permissions);
        if (permissionsGranted) {
            initRecord();
        }

        // With no network only a tip is shown; otherwise synchronizeVipmm(null) is called.
        if (!Utils.isNetworkConnected(getContext())) {
            showToastShort(R.string.public_network_connect_tip);
        } else {
            synchronizeVipmm(null);
        }
    }

    /**
     * Hides save and reset and creates the Microsoft translator. It has to run before any doPlay
     * call, because doPlay uses translator directly.
     */
    private void initRecord() {
        ivOk.setVisibility(View.GONE);
        ivReload.setVisibility(View.GONE);
        translator = TranslatorMgr.getInstance().create(TranslatorProvider.Microsoft, getContext());
    }

    //0 开始，1暂停，2停止
    private void showOrHideMike(int typeWhat) {
        if (typeWhat == 0) {
            //开始
            isStartTran = true;
            if (timerCounter.getState() == Thread.State.NEW) {
                timerCounter.start();
            } else {
                timerCounterTask.run();
            }
            ivOk.setVisibility(View.VISIBLE);
            ivReload.setVisibility(View.VISIBLE);
            audioView.setVisibility(View.VISIBLE);
            btnPause.setVisibility(View.VISIBLE);
            tvTimer.setVisibility(View.VISIBLE);
            btnPlay.setVisibility(View.GONE);
        } else if (typeWhat == 1) {
            //暂停
            ivOk.setVisibility(View.VISIBLE);
            ivReload.setVisibility(View.VISIBLE);
            audioView.setVisibility(View.GONE);
            btnPause.setVisibility(View.GONE);
            tvTimer.setVisibility(View.VISIBLE);
            btnPlay.setVisibility(View.VISIBLE);
            // Cancelled and set to null so the next start schedules on a new Timer.
            if (timer_speed != null) {
                timer_speed.cancel();
                timer_speed = null;
            }
        } else if (typeWhat == 2) {
            //停止
            ivOk.setVisibility(View.GONE);
            ivReload.setVisibility(View.GONE);
            audioView.setVisibility(View.GONE);
            btnPause.setVisibility(View.GONE);
            tvTimer.setVisibility(View.GONE);
            btnPlay.setVisibility(View.VISIBLE);
            if (timer_speed != null) {
                timer_speed.cancel();
                timer_speed = null;
            }
        }
    }

    //清空
    private void clearTimer() {
        try {
            if (timer_speed != null) {
                timer_speed.cancel();
                timer_speed = null;
            }
            hideLoaing();
            transResult = new StringBuilder();
            convertResult = new StringBuilder();
            if (null != tvTimer)
                tvTimer.setText("00:00:00");
            if (tempPaths != null && tempPaths.size() > 0)
                tempPaths.clear();
            if (tvResult != null)
                tvResult.getText().clear();
            if (tvResultTrans != null)
                tvResultTrans.getText().clear();
            if (ivOk != null)
                showOrHideMike(2);
        } catch (Exception ex) {
            Logger.eTag(TAG, ex.getMessage());
        }
    }

    /**
     * Marks recording as stopped, reports owed usage when asked, and switches to the stop layout
     * on the main thread, posting there when called from another thread.
     */
    private void clearStop(boolean isUpdateVipMM) {
        try {
            isStartTran = false;
            if (isUpdateVipMM)
                endUpdateVipmm();
            if (isMainLooper()) {
                showOrHideMike(2);
                hideLoaing();
            } else
                XUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showOrHideMike(2);
                        hideLoaing();
                    }
                });
        } catch (Exception ex) {
            Logger.eTag(TAG, ex.getMessage());
        }
    }

    //doType 0 pause, 1 toggle start/pause, 2 stop and save, 3 stop and discard
    private void doPlay(int doType) {
        translator.microphone2Text(selectedlanguage, selectedtanslanguage, doType, 1, new TranslatorCallBack() {
            @Override
            public void translatorStarted(final File file) {
                // Each started file is remembered, so funBack can tell there is unsaved audio.
                tempPaths.add(file.getAbsolutePath());
                XUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // ivOk is null-checked so a callback that arrives after the views are gone
                        // does nothing.
                        if (null != ivOk) {
                            showOrHideMike(0);
                            isReload = false;
                            showToastShort(R.string.recording_started);
                        }
                    }
                });
            }

            @Override
            public void translatoring(String txt, String trans) {
                XUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // During a reset, live text wipes both fields and hides both copy buttons
                        // instead of showing anything.
                        if (isReload) {
                            if (null != tvResult) {
                                tvResult.getText().clear();
                                btCopyFrom.setVisibility(View.GONE);
                            }
                            if (null != tvResultTrans) {
                                tvResultTrans.getText().clear();
                                btCopyTo.setVisibility(View.GONE);
                            }
                        } else if (null != tvResult) {
                            // Redraws the finished sentences and then the current partial text.
                            // Example: convertResult "Hello\n" with txt "how are" shows
                            // "Hello\nhow are".
                            tvResult.getText().clear();
                            tvResult.append(convertResult);
                            tvResult.append(txt);
                            scrollTextView(tvResult);
                            if (btCopyFrom.getVisibility() == View.GONE) {
                                btCopyFrom.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }

            @Override
            public void translatored(String txt, String trans) {
                // A finished sentence is added to the buffer with a newline; during a reset both
                // buffers are replaced instead.
                if (!isReload) {
                    convertResult.append(txt + "\n");
                } else {
                    //清空
                    convertResult = new StringBuilder();
                    transResult = new StringBuilder();
                }
            }

            @Override
            public void translatorTxt(String txt) {
                // Translated text is dropped when the languages match, since the pane is hidden
                // then, or when the view is gone.
                if (null == tvResultTrans || selectedlanguage.equals(selectedtanslanguage))
                    return;
                // The whole buffer is redrawn and scrolled to the end each time a line arrives.
                transResult.append(txt + "\n");
                tvResultTrans.getText().clear();
                tvResultTrans.append(transResult);
                scrollTextView(tvResultTrans);
                if (btCopyTo.getVisibility() == View.GONE) {
                    btCopyTo.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void translatorFial(String message) {
                XUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastShort(message);
                        hideLoaing();
                    }
                });
            }

            @Override
            public void translatorStopped(boolean isSuccess, File result) {
                // Usage is not reported here (false) because closeEndUpdateVipmm settles it at the
                // end of this method.
                clearStop(false);

                Logger.iTag(TAG, "====================isSuccess=" + isSuccess + ",result=" + (result != null));
                int id = -1;
                if (isSuccess && result != null) {
                    String filePath = result.getAbsolutePath();
                    // Works out the base name and extension. Example: "/d/rec_1.wav" gives name
                    // "rec_1" and suffix "wav", so txtPath is "/d/txt_rec_1.txt". The path needs a
                    // '.' after its last '/'.
                    String name = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                    String suffix = filePath.substring(filePath.lastIndexOf(".") + 1);
                    String txtPath = filePath.replace(name + "." + suffix, "txt_" + name + ".txt");
                    try {
                        // If that transcript file already exists, the method returns here, before
                        // saving and before closeEndUpdateVipmm runs.
                        if (new File(txtPath).exists())
                            return;
                    } catch (Exception e) {
                    }
                    Audio audio = new Audio();
                    long recordLongTime = result.lastModified();
                    audio.setFilePath(filePath);
                    audio.setFileTitle(getString(R.string.recording_data_title));
                    audio.setIsUpload(0);
                    audio.setFileLength(result.length());
                    audio.setFileSource(0);
                    audio.setFormat("WAV");
                    audio.setIsDefault(0);
                    // Stored in milliseconds, the same unit as mTimeCounter.
                    audio.setTimes(mTimeCounter);
                    audio.setCreateTime(new Date());
                    audio.setToLanguage(selectedtanslanguage);
                    audio.setFromLanguage(selectedlanguage);
                    String resultTxt = convertResult.toString();
                    // The transcript file is written and linked only when recognition produced
                    // text; the translation file below follows the same rule.
                    if (!resultTxt.isEmpty()) {
                        FileUtils.writeTxtToFile(resultTxt, txtPath);
                        audio.setTxtPath(txtPath);
                    }
                    String transResultTxt = transResult.toString();
                    if (!StringUtils.isEmpty(transResultTxt)) {
                        String transTxtPath = filePath.replace(name + "." + suffix, "txt_trans_" + name + ".txt");
                        FileUtils.writeTxtToFile(transResultTxt, transTxtPath);
                        audio.setTxtPathTrans(transTxtPath);
                    }
                    // LitePal gives the row an id on save; an id above 0 is taken as success
                    // below.
                    audio.save();
                    tempPaths.clear();
                    mTimeCounter = 0;
                    XUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != tvResult)
                                tvResult.getText().clear();
                            if (null != tvResultTrans)
                                tvResultTrans.getText().clear();
                        }
                    });
                    id = audio.getId();
                    if (id > 0) {
                        showToastShort(R.string.public_save_success);
                    } else {
                        showToastShort(R.string.public_save_fail);
                    }
                }
                Logger.iTag(TAG, "====================id=" + id);
                // Runs for every stop that gets this far, with id -1 when nothing was saved, so
                // the page still closes and usage is still settled.
                closeEndUpdateVipmm(id);
            }

            @Override
            public void translatorPause(boolean isPause) {
                // Only switches the controls to the paused layout; isStartTran was already cleared
                // by whoever asked for the pause.
                showOrHideMike(1);
            }

            @Override
            public void onFftData(byte[] waveform) {
                XUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != audioView)
                            audioView.setWaveData(waveform);
                    }
                });
            }
        });
    }

    //开始停止
    private void startPause() {

        if (!isStartTran) {
            showLoaing("");
            ApiService.getBaseConfig(2, 0, new ApiService.HttpUserCallback() {
                @Override
                public void onCallback(int code, UserInfo userInfo) {
                    hideLoaing();
                    if (userInfo == null) {
                        showOrHideMike(2);
                        openLogin();
                    } else {
                        synchronized (lock_can_reduce_second) {
                            userVipmm = userInfo.getVipMM();
                        }
                        //翻译倍率为2倍
                        if (!selectedlanguage.equals(selectedtanslanguage)) {
                            multiple = 2;
                        }
                        if (userVipmm <= Constants.userOverTimes) {
                            //去充值
                            openRecharge(2);
                            showToastShort(R.string.recording_no_time);
                            return;
                        }
                        isStartTran = true;
                        doPlay(1);
                    }
                }
            });
        } else {
            isStartTran = false;
            doPlay(1);
        }
    }

    //退出
    private void funBack() {
        if (tempPaths.size() > 0) {
            DialogLoader.getInstance().showConfirmDialog(
                    getContext(),
                    getResources().getString(R.string.public_confirm_tip),
                    getResources().getString(R.string.public_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showLoaing("");
                            doPlay(2);
                        }
                    },
                    getResources().getString(R.string.public_no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showLoaing("");
                            doPlay(3);
                        }
                    });
        } else {
            clearTimer();
            closePage();
        }
    }

    /**
     * Posted so the selection is set after the new text is in place; moving the cursor to the end
     * keeps the latest line in view.
     */
    private void scrollTextView(final EditText textView) {
        try {
            textView.post(new Runnable() {
                @Override
                public void run() {
                    textView.setSelection(textView.getText().length());
                }
            });
        } catch (Exception e) {
        }

    }

    //结束
    private void endUpdateVipmm() {
        if (!Utils.isNetworkConnected(getContext())) {
            showToastShort(R.string.public_network_connect_tip);
            synchronized (lock_can_reduce_second) {
                ApiService.setreduceVipmm(can_reduce_second);
                can_reduce_second = 0;
            }
        } else if (can_reduce_second > 0) {
            if (isStartTran) {
                start_reduce_time = System.currentTimeMillis();
            }
            showLoaing("");//消费 中
            ApiService.updateVipmm(can_reduce_second, new ApiService.HttpUserCallback() {
                @Override
                public void onCallback(int code, UserInfo userInfo) {
                    hideLoaing();
                    synchronized (lock_can_reduce_second) {
                        if (code == 1) {
                            if (isStartTran) {
                                can_reduce_second = Double.valueOf(((double) (System.currentTimeMillis() - start_reduce_time) / 1000)).intValue() * multiple;
                            } else {
                                can_reduce_second = 0;
                            }
                        } else {
                            //消费会员时间失败
                            ApiService.setreduceVipmm(can_reduce_second);
                            can_reduce_second = 0;
                        }
                        if (userInfo != null) {
                            userVipmm = userInfo.getVipMM();
                        }
                    }
                }
            });
        }
    }

    /**
     * Final step after a stop. A clearTimer is posted first, then owed usage is settled, then
     * closePage(id) runs for a saved row. After that the page closes unless a reset is in
     * progress, in which case isReload is cleared so the next stop closes normally.
     */
    private void closeEndUpdateVipmm(final int id) {
        XUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearTimer();
            }
        });
        if (!Utils.isNetworkConnected(getContext())) {
            XUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //没网的情况下
                    showToastShort(R.string.public_network_connect_tip);
                    // With no network, the owed seconds go to setreduceVipmm and are set to 0
                    // before the page closes.
                    ApiService.setreduceVipmm(can_reduce_second);
                    synchronized (lock_can_reduce_second) {
                        can_reduce_second = 0;
                    }
                    if (id > 0) {
                        closePage(id);
                    }
                    if (!isReload) {
                        closePage();
                    } else {
                        isReload = false;
                    }
                }
            });
        } else {
            Log.e(TAG, "can_reduce_second=" + can_reduce_second);
            // Online with seconds owed, the page closes only inside the updateVipmm callback,
            // after the report finishes.
            if (can_reduce_second > 0) {
                if (isStartTran) {
                    start_reduce_time = System.currentTimeMillis();
                }
                ApiService.updateVipmm(can_reduce_second, new ApiService.HttpUserCallback() {
                    @Override
                    public void onCallback(int code, UserInfo userInfo) {
                        synchronized (lock_can_reduce_second) {
                            if (code == 1) {
                                if (isStartTran) {
                                    // On success while still recording, this counts the whole
                                    // seconds since the request started; for example, 2.7 s gives
                                    // 2.
                                    can_reduce_second = Double.valueOf(((double) (System.currentTimeMillis() - start_reduce_time) / 1000)).intValue();
                                } else {
                                    can_reduce_second = 0;
                                }
                            } else {
                                //消费会员时间失败
                                ApiService.setreduceVipmm(can_reduce_second);
                                can_reduce_second = 0;
                            }
                            if (userInfo != null) {
                                userVipmm = userInfo.getVipMM();
                            }
                        }
                        if (id > 0) {
                            closePage(id);
                        }
                        if (!isReload) {
                            closePage();
                        } else {
                            isReload = false;
                        }
                    }
                });
            } else {
                // Nothing owed: the page closes on the main thread with no network call.
                XUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (id > 0) {
                            closePage(id);
                        }
                        if (!isReload) {
                            closePage();
                        } else {
                            isReload = false;
                        }
                    }
                });
            }
        }
    }

    @OnClick({R.id.img_recording_reset, R.id.img_recording_save, R.id.tv_recording_from_language, R.id.layout_recording_frame, R.id.btn_recording_copy_from, R.id.btn_recording_copy_to, R.id.tv_recording_to_language})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.layout_recording_frame:
                //开始 暂停
                if (!permissionsGranted) {
                    Permission.multiplePermissions(getContext(), new PermissionListener() {
                        @Override
                        public void onCallback(boolean isSuccess) {
                            if (!isSuccess) {
                                XToastUtils.info(getResources().getString(R.string.refuse_permissions));
                                closePage();
                            } else {
                                permissionsGranted = true;
                                initRecord();
                                startPause();
                            }
                        }
                    }, permissions);
                } else {
                    startPause();
                }
                break;
            case R.id.img_recording_reset:
                //重置
                mTimeCounter = 0;
                isReload = true;
                isStartTran = false;
                doPlay(3);
                break;
            case R.id.img_recording_save://保存
                showLoaing("");
                // isReload is cleared so that closeEndUpdateVipmm closes the page after the save.
                isReload = false;
                doPlay(2);//保存
                break;
            case R.id.btn_recording_copy_from:
                //转文本文字
                String txt = tvResult.getText().toString();
                // Blank or whitespace-only text is not copied.
                if (txt.trim().isEmpty()) {
                    return;
                }
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", txt);
                cm.setPrimaryClip(mClipData);
                XToastUtils.success(getString(R.string.public_copy_success));
                break;
            case R.id.btn_recording_copy_to:
                //翻译文字
                String txtTrans = tvResultTrans.getText().toString();
                if (txtTrans.trim().isEmpty()) {
                    return;
                }
                ClipboardManager cmTo = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                ClipData mClipDataTo = ClipData.newPlainText("Label", txtTrans);
                cmTo.setPrimaryClip(mClipDataTo);
                XToastUtils.success(getString(R.string.public_copy_success));
                break;
            case R.id.tv_recording_to_language:
                //目标语言
                if (isStartTran) {
                    isStartTran = false;
                    doPlay(0);//接收与发送暂停
                }
                LanguagePopupWindow languageToPop = new LanguagePopupWindow(getContext(), selectedtanslanguage);
                languageToPop.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                languageToPop.setLanguageSelectCallback(new LanguagePopupWindow.LanguageSelectCallback() {
                    @Override
                    public void onCallback(VoiceLanguage language) {
                        selectedtanslanguage = language.getLanguage();
                        selected_tans_language_name = language.getName();
                        tvLanguageTo.setText(selected_tans_language_name);
                        tvResultTrans.setHint(selected_tans_language_name);
                        AppDevice.setAudiolanguage(selectedtanslanguage);
                        // The translation pane is shown only when the two language codes differ.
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
                break;
            case R.id.tv_recording_from_language:
                //选择语言
                if (isStartTran) {
                    // Recording is paused before the picker opens, the same as for the target
                    // language.
                    isStartTran = false;
                    doPlay(0);//接收与发送暂停
                }
                LanguagePopupWindow languageFromPop = new LanguagePopupWindow(getContext(), selectedlanguage);
                languageFromPop.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                languageFromPop.setLanguageSelectCallback(new LanguagePopupWindow.LanguageSelectCallback() {
                    @Override
                    public void onCallback(VoiceLanguage language) {
                        selectedlanguage = language.getLanguage();
                        tvLanguageFrom.setText(language.getName());
                        tvResult.setHint(language.getName());
                        AppDevice.setAudiolanguage(selectedlanguage);
                        // The same visibility rule runs after a new source language is picked.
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
                break;
            default:
                break;
        }
    }

    /**
     * Splits whole seconds into zero-padded hours, minutes and seconds. Example: 3725 gives h 1, m
     * 62-60=2, s 3725-120-3600=5, so "01:02:05". Hours of 100 or more print with three digits.
     */
    private String formatSecond(int secTime) {
        Integer h = secTime / 3600;
        Integer m = secTime / 60 - h * 60;
        Integer s = secTime - (m * 60) - (h * 60 * 60);
        String hour = h >= 10 ? String.valueOf(h) : "0" + h;
        String minute = m >= 10 ? String.valueOf(m) : "0" + m;
        String second = s >= 10 ? String.valueOf(s) : "0" + s;
        StringBuilder format = new StringBuilder();
        format.append(hour).append(":");
        format.append(minute).append(":");
        format.append(second);
        return format.toString();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recording;
    }

    @Override
    public void onDestroy() {
        // Cancels the timer so no more ticks post to mHandler once the fragment is destroyed.
        clearTimer();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
