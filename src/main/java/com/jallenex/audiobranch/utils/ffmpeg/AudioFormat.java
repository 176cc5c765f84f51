/*
 * Lists the output formats. The lower-case constant name doubles as the file extension, so M4A
 * gives m4a.
 */
package com.jallenex.audiobranch.utils.ffmpeg;

/**
 * Output formats of the converters; getFormat() is the file extension.
 */
public enum AudioFormat {
    WAV, MP3, AAC, M4A, FLAC;

    public String getFormat() {
        return name().toLowerCase();
    }
}
