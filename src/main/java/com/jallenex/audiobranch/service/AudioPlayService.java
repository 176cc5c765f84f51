/*
 * Plays files and assets through one static MediaPlayer and reports state and progress to a single
 * AudioServiceListener. The play methods compare the requested path with playPath. The same path
 * toggles between pause and start, while a new path, or a set isResetFile, resets and prepares the
 * player before starting. Starting also rebuilds a Timer that ticks every 100 ms and posts message
 * 1 to mHandler, which forwards position and duration to the listener. Pause, stop, completion and
 * release cancel that Timer. Setting a listener is also what installs the completion handler.
 */
package com.jallenex.audiobranch.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.jallenex.audiobranch.dao.Audio;

import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayService extends Service {
    private static final String TAG = AudioPlayService.class.getSimpleName();
    //MediaPlayer类，它来控制Android多媒体处理
    public static MediaPlayer mp = new MediaPlayer();
    /**
     * volatile lets the double-checked lock in getInstance hand a fully built object to other
     * threads.
     */
    private static volatile AudioPlayService instance;
    private AudioServiceListener audioServiceListener = null;// 音频服务回调
    /**
     * When true, the next play call reloads the file even if its path equals playPath, and that
     * call clears the flag.
     */
    private boolean isResetFile = false;
    /**
     * The play and pause entry points set this to 0, and release sets it back to -1. The timer
     * task adds 1000 per tick while playing, but only its sign is read. The reported position
     * comes from the player itself.
     */
    private Integer mTimeCounter = -1;// 忽略-1，0以上都是播放状态中
    private Timer timer_speed;// 计时器，用来计算当前播放时间
    /**
     * The playback logic here never reads this value; callers store and read it through the getter
     * and setter.
     */
    private int position = -1;// 当前选择的播放文件的position，未播放则为-1
    private String playPath = "";// 当前选中文件路径

    public AudioPlayService() {
        // 设置回调
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "播放出错");
                mp.stop();
                return true;
            }
        });
    }

    /**
     * Lazily creates one shared instance. The second null check inside the lock stops two threads
     * that both passed the first check from each building one.
     */
    public static AudioPlayService getInstance() {
        if (instance == null) {
            synchronized (AudioPlayService.class) {
                if (instance == null) instance = new AudioPlayService();
            }
        }
        return instance;
    }

    /**
     * 获取当前播放状态
     */
    public int getState() {
        if (mp != null) {
            try {
                // isPlaying can throw IllegalStateException in some player states; that case falls
                // through and reports 0.
                return mp.isPlaying() ? 1 : 0;
            } catch (Exception e) {
            }
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * 添加UI回调
     */
    public void setAudioServiceListener(AudioServiceListener listener) {
        // Replaces any earlier listener and reinstalls the completion handler, which seeks to 0,
        // cancels the timer and reports state 0.
        this.audioServiceListener = listener;
        playEnd();// 播放结束重置参数
    }

    /**
     * 检查UI回调
     */
    public void checkAudioServiceListener(AudioServiceListener listener) {
        // Takes the listener only when none is set, so an existing one is kept. release clears it,
        // which lets this method set a new one.
        if (this.audioServiceListener == null) {
            this.audioServiceListener = listener;
            playEnd();// 播放结束重置参数
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setResetFile(boolean resetFile) {
        isResetFile = resetFile;
    }

    /**
     * 播放完毕
     */
    private void playEnd() {
        // On completion the player seeks to 0, so a later start plays from the beginning.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) { //播放完毕后的触发事件
                mp.seekTo(0);
                if (timer_speed != null) {
                    timer_speed.cancel();
                    timer_speed = null;
                }

                if (audioServiceListener != null)
                    audioServiceListener.onPlayStateChanged(0);
            }
        });
    }

    /**
     * 按照 100毫秒 的频率计算播放时间。
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Created without a Looper, so this Handler is bound to the looper of the thread that
            // built the service. The listener's progress calls run there, not on the Timer thread.
            // Before anything has played (mTimeCounter below 0) it reports position 0 with the
            // duration.
            switch (msg.what) {
                case 1:
                    if (audioServiceListener != null) {
                        if (mTimeCounter < 0) audioServiceListener.onCurrentTimeChanged(0, mp.getDuration());
                        else
                            audioServiceListener.onCurrentTimeChanged((mp != null) ? mp.getCurrentPosition() : 0, mp.getDuration());
                    }
                    break;
            }
        }
    };
    /**
     * This thread can be started only once. Later callers run its body directly on their own
     * thread. Each run cancels the Timer still ticking for the previous file and builds a fresh one,
     * so one task ticks at a time.
     */
    private Thread timerCounter = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                // Cancelling first stops the old task from still posting progress after a new file
                // starts.
                if (timer_speed != null) timer_speed.cancel();
                timer_speed = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            if (mTimeCounter != -1) {
                                if (mp != null && mp.isPlaying()) {
                                    mTimeCounter += 1000;
                                    mHandler.sendEmptyMessage(1);
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                };
                // No initial delay and a 100 ms period, so progress is posted about ten times a
                // second while the player reports that it is playing.
                timer_speed.schedule(timerTask, 0, 100);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    });

    public void Pause() {// 暂停播放
        // Marks the counter active, so ticks no longer report position 0.
        if (mTimeCounter == -1) mTimeCounter = 0;
        if (mp == null) return;
        try {
            // Only a playing player is paused and reported as state 2; otherwise nothing happens.
            // mpPause, by contrast, pauses and reports every time.
            if (mp.isPlaying()) {// 如果正在播放
                mp.pause();// 暂停播放
                if (timer_speed != null) {
                    timer_speed.cancel();
                    timer_speed = null;
                }

                if (audioServiceListener != null)
                    audioServiceListener.onPlayStateChanged(2);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * mp暂停播放
     */
    private void mpPause() {
        if (mp == null) return;
        try {
            mp.pause();
            if (timer_speed != null) {
                timer_speed.cancel();
                timer_speed = null;
            }
            if (audioServiceListener != null)
                audioServiceListener.onPlayStateChanged(2);
        } catch (Exception ex) {
        }
    }

    /**
     * mp开始播放
     */
    private void mpStart() {
        if (mp == null) return;
        try {
            mp.start();
            if (audioServiceListener != null)
                audioServiceListener.onPlayStateChanged(1);
            if (timerCounter.getState() == Thread.State.NEW)
                timerCounter.start();
            else
                timerCounter.run();
        } catch (Exception ex) {
        }
    }

    /**
     * mp重新启动
     */
    private void mpReStart(int mpPosition) {
        if (mp == null) return;
        try {
            // reset returns the player to its idle state, the only state in which setDataSource is
            // accepted. prepare then blocks until the file is ready for seeking and starting.
            mp.stop();
            mp.reset();
            mp.setDataSource(playPath); // 选择播放文件
            mp.prepare();// 初始化播放器
            // Example: mpPosition 15000 starts 15 s in, and -1 starts from the beginning.
            if (mpPosition >= 0) mp.seekTo(mpPosition);
            else mp.seekTo(0);

            mp.start();
            if (audioServiceListener != null)
                audioServiceListener.onPlayStateChanged(1);
            if (timerCounter.getState() == Thread.State.NEW)
                timerCounter.start();
            else
                timerCounter.run();
        } catch (Exception ex) {
            Log.e(TAG, ex.getStackTrace().toString());
        }
    }

    /**
     * Stops playback, cancels the progress timer and reports state 0. playPath and mTimeCounter
     * are kept, so playing the same path again starts it without reloading.
     */
    public void stop() {// 播放完毕停止
        if (mp != null) {
            try {
                mp.stop();// stop并没有销毁，只是设置到停止位置
                mp.prepareAsync();
                mp.seekTo(0);
                if (timer_speed != null) {
                    timer_speed.cancel();
                    timer_speed = null;
                }
                if (audioServiceListener != null)
                    audioServiceListener.onPlayStateChanged(0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void release() {// 自动释放MediaPlayer
        if (mp != null) {
            try {
                // Only a player that is playing, or has been used since the last release, is
                // stopped and prepared again. The counter returns to -1, so progress reads 0 until
                // playback starts again. Unlike onDestroy, this keeps the MediaPlayer object.
                if (mp.isPlaying() || mTimeCounter >= 0) {
                    mTimeCounter = -1;
                    mp.stop();// stop并没有销毁，只是设置到停止位置
                    mp.prepare();// 初始化播放器
                    mp.seekTo(0);

                }
                if (timer_speed != null) {
                    timer_speed.cancel();
                    timer_speed = null;
                }

            } catch (Exception ex) {
                Log.e(TAG, ex.getStackTrace().toString());
            }
        }
        // Dropping the listener here lets checkAudioServiceListener install a new one.
        audioServiceListener = null;
    }

    public void playOrPause(Audio audio) {
        if (mp == null) return;
        if (mTimeCounter == -1) mTimeCounter = 0;
        // Example: with a.mp3 playing, passing a.mp3 pauses it and passing it again resumes it,
        // while passing b.mp3 loads b.mp3 and starts from 0. If isPlaying throws, the player is
        // started.
        if (audio.getFilePath().equals(playPath) && !isResetFile) {
            try {
                if (mp.isPlaying()) mpPause();
                else mpStart();
            } catch (Exception ex) {
                mpStart();
            }
        } else {
            if (isResetFile) isResetFile = false;// 播放完毕Reset过文件
            playPath = audio.getFilePath(); // 选择播放文件
            mpReStart(0);
        }
    }

    /**
     * Works like the one-argument form, except that a new file starts at mpPosition. The position
     * is ignored when the call only toggles the current file.
     */
    public void playOrPause(Audio audio, int mpPosition) {
        if (mp == null) return;
        if (mTimeCounter == -1) mTimeCounter = 0;
        if (audio.getFilePath().equals(playPath) && !isResetFile) {
            try {
                if (mp.isPlaying()) mpPause();
                else mpStart();
            } catch (Exception ex) {
                mpStart();
            }
        } else {
            if (isResetFile) isResetFile = false;// 播放完毕Reset过文件
            playPath = audio.getFilePath(); // 选择播放文件
            mpReStart(mpPosition);
        }
    }

    /**
     * Uses the same toggle-or-load rule as playOrPause, keyed on a raw path string.
     */
    public void playPath(String playPathNew) {
        if (mp == null) return;
        if (mTimeCounter == -1) mTimeCounter = 0;
        if (playPathNew.equals(playPath) && !isResetFile) {
            try {
                if (mp.isPlaying()) mpPause();
                else mpStart();
            } catch (Exception ex) {
                mpStart();
            }
        } else {
            if (isResetFile) isResetFile = false;
            playPath = playPathNew; // 选择播放文件
            mpReStart(0);
        }
    }

    /**
     * 播放资源文件assets文件夹
     */
    public void playAssets(AssetFileDescriptor assetsDescriptor) {
        if (mp == null) return;
        if (mTimeCounter == -1) mTimeCounter = 0;
        // Always reloads. The player reads only the section of the file given by the descriptor's
        // start offset and length.
        try {
            mp.stop();
            mp.reset();
            mp.setDataSource(assetsDescriptor.getFileDescriptor(), assetsDescriptor.getStartOffset(), assetsDescriptor.getLength()); // 选择播放文件
            mp.prepare();// 初始化播放器
            mp.seekTo(0);
            mp.start();
            if (audioServiceListener != null)
                audioServiceListener.onPlayStateChanged(1);
            if (timerCounter.getState() == Thread.State.NEW)
                timerCounter.start();
            else
                timerCounter.run();
        } catch (Exception ex) {
            Log.e(TAG, ex.getStackTrace().toString());
        }
    }

    public void seekTo(int msec) {
        if (mp != null) {
            try {
                // Clamps to the track: with a 60000 ms duration, 75000 becomes 60000 and -5
                // becomes 0. onSeeked is reported only while paused or stopped, because during
                // playback the timer already sends the new position.
                int mMaxDuration = mp.getDuration();
                if (msec < 0) msec = 0;
                if (msec > mMaxDuration) msec = mMaxDuration;
                mp.seekTo(msec);
                if (!mp.isPlaying() && audioServiceListener != null)
                    audioServiceListener.onSeeked(msec);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // Frees the shared player's resources and stops the progress timer.
        mp.stop();
        mp.release();
        if (timer_speed != null) {
            timer_speed.cancel();
            timer_speed = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * onPlayStateChanged comes from start, restart, pause, stop and completion.
     * onCurrentTimeChanged comes from mHandler's timer messages, and onSeeked only from seekTo.
     */
    public interface AudioServiceListener {
        /**
         * 播放进度改变
         *
         * @param position    当前播放的位置
         * @param totalLength 总长度
         */
        void onCurrentTimeChanged(int position, int totalLength);

        /**
         * 播放状态改变 停止/播放/暂停 0/1/2
         *
         * @param playerState the player state
         */
        void onPlayStateChanged(int playerState);

        /**
         * Seeked.
         *
         * @param offset the offset
         */
        void onSeeked(int offset);
    }
}
