/*
 * Immutable value object: every field is set once in the constructor and only read afterwards.
 */
package com.jallenex.audiobranch.adapter.entity;

/**
 * An audio file found in the media store, as listed by SelectAudioActivity. Duration is in
 * milliseconds; createTime holds the media year column.
 */
public class AudioFile {
    private int id;
    private String fileName;
    private String createTime;
    private String ext;
    private String path;
    private int duration;
    private long size;

    /**
     * Four parameters are Strings in the order fileName, createTime, ext, path; swapping them
     * still compiles, so callers must keep this order.
     */
    public AudioFile(int id, String fileName, String createTime, String ext, String path, int duration, long size) {
        this.id = id;
        this.fileName = fileName;
        this.createTime = createTime;
        this.ext = ext;
        this.path = path;
        this.duration = duration;
        this.size = size;
    }

    public String getFileName() {
        return fileName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getExt() {
        return ext;
    }

    public String getPath() {
        return path;
    }

    public int getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }
}
