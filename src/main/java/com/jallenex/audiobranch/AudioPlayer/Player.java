package com.jallenex.audiobranch.AudioPlayer;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Streams 16-bit mono PCM through an AudioTrack in stream mode. Data is pushed with writeByte
 * after play.
 */
public class Player {
    private static String TAG = "AudioPlayer";
    private AudioTrack audioTrack;
    private AudioPlayerCallback audioPlayerCallback;
    /*采样率*/
    private int sampleRate = 16000;
    private PlayState playState;
    /**
     * This multiplies the platform minimum buffer size. Values below 1 passed to the constructor
     * keep 1.
     */
    private int bufferSize = 1;

    /**
     * 构造
     * @param sampleRate -
     * @param bufferSize 计算系数
     * @param audioPlayerCallback -
     */
    public Player(int sampleRate, int bufferSize, AudioPlayerCallback audioPlayerCallback) {
        if (sampleRate > 0){
            this.sampleRate=sampleRate;
        }
        if(bufferSize>0){
            this.bufferSize =bufferSize;
        }
        // A null callback leaves the field null, and every callback site checks for it.
        if (audioPlayerCallback!=null){
            this.audioPlayerCallback =audioPlayerCallback;
        }
        playState = PlayState.idle;
        init();
    }

    private void init() {
        // This is the minimum buffer in bytes for this rate. For example, 1280 with bufferSize 4
        // gives a 5120-byte track buffer. An unsupported rate makes it return a negative error
        // code, and the constructor then throws.
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(
                new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build(),
                new AudioFormat.Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(sampleRate)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                        .build()
                , minBufferSize* bufferSize, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);

    }

    /*---------公共方法-------*/


    /**
     * 开始播放
     */
    public void play() {
        // play, pause and resume rebuild the track when stop() or release() has cleared the field.
        if (audioTrack==null){
            init();
        }
        playState=PlayState.playing;
        audioTrack.play();
        if (audioPlayerCallback !=null){
            audioPlayerCallback.playStart();
        }
    }

    /**
     * 写入
     * @param playData -
     * @param size -
     */
    public void writeByte(byte[] playData, int size) {
        if (audioTrack!=null){
            // In stream mode this write blocks until the bytes fit in the buffer, so callers
            // should not be on the UI thread.
            audioTrack.write(playData, 0, size);
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        if (audioTrack==null){
            init();
        }
        playState=PlayState.pause;
        audioTrack.pause();
        if (audioPlayerCallback !=null){
            audioPlayerCallback.playPause();
        }
    }


    /**
     * 停止
     */
    public void stop() {
        if (audioTrack!=null){
            playState=PlayState.idle;
            audioTrack.flush();
            audioTrack.stop();
            // stop() ends with release, so this track cannot be started again. The field is
            // cleared so that the next play, pause or resume builds a new one.
            audioTrack.release();
            audioTrack = null;
            if (audioPlayerCallback !=null){
                audioPlayerCallback.playStop();
            }
        }
    }

    /*恢复播放*/
    public void resume() {
        if (audioTrack==null){
            init();
        }
        audioTrack.play();
        playState=PlayState.playing;
        if (audioPlayerCallback !=null){
            audioPlayerCallback.playResume();
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Stops and frees the track, which clears the field, so the next play, pause or resume
        // calls init().
        stop();
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /*播放状态*/
    public enum PlayState {
        idle,playing,pause,over
    }
}
