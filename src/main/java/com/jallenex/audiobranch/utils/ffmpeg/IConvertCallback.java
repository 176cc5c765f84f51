/*
 * The converter posts any number of progress events, then exactly one of success, failure or
 * cancel.
 */
package com.jallenex.audiobranch.utils.ffmpeg;

import java.io.File;

/**
 * Conversion events, delivered on the main thread.
 */
public interface IConvertCallback {
    /**
     * @param percent  0-100
     * @param timeMill position reached in the input, in milliseconds
     */
    void onProgress(int percent, long timeMill);

    /**
     * @param time duration of the converted audio in milliseconds
     */
    void onSuccess(File convertedFile, int time);

    void onFailure(Exception error);

    void onCancel();
}
