/*
 * Receives playback events: start, pause, resume, end, stop, and progress as the current time.
 */
package com.jallenex.audiobranch.AudioPlayer;

public interface AudioPlayerCallback {
    void playStart();
    void playPause();
    void playResume();
    void playOver();
    void playStop();
    /*播放进度*/
    void playing(int currentTime);
}
