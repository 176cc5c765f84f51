/*
 * Immutable list item for the video picker, built on a worker thread and only read afterwards.
 */
package com.jallenex.audiobranch.adapter.entity;

import android.graphics.Bitmap;

/**
 * A video file found in the media store, as listed by SelectVideoActivity. Duration is in
 * milliseconds; the preview may be null when no frame could be read.
 */
public class VideoFile {
    private String path;
    private int duration;
    /**
     * A decoded Bitmap is held per item, so memory grows with the number of listed videos.
     */
    private Bitmap previewBitmap;

    public VideoFile(String path, int duration, Bitmap previewBitmap) {
        this.path = path;
        this.duration = duration;
        this.previewBitmap = previewBitmap;
    }

    public String getPath() {
        return path;
    }

    public int getDuration() {
        return duration;
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }
}
