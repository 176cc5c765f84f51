/*
 * Only the factory differs from the base converter. Setters, running and callbacks are inherited,
 * and the chained setters return the base type.
 */
package com.jallenex.audiobranch.utils.ffmpeg;

import android.content.Context;

/**
 * Extracts the sound track of a video to 16 kHz mono WAV at the path given by setOutPath; the
 * video stream is dropped. Runs like {@link audioconverter}.
 */
public class VideoToAudio extends audioconverter {

    public static VideoToAudio with(Context context) {
        return new VideoToAudio();
    }
}
