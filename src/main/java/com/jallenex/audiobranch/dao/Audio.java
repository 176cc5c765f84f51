/*
 * Persistent audio record stored through LitePal: each instance is one row holding the audio
 * file's path, title, size, duration, source and flags, plus the paths of its transcript and
 * translated-transcript text files and the language pair. The fragments fill it through setters,
 * then call save(), update(id) or delete on it, and ListFragment pages through rows ordered by id
 * and renames or deletes the files these paths name. Most setters return this so calls can be
 * chained; the last four return void and cannot be.
 */
package com.jallenex.audiobranch.dao;

import java.util.Date;

import org.litepal.crud.LitePalSupport;

/**
 * @desc: 音频实体
 */
public class Audio extends LitePalSupport {
    /**
     * Row id, null until set or saved; AudioFragment reads it back right after save() to refer to
     * the new row.
     */
    private Integer id;
    /**
     * Absolute path of the audio file; the import duplicate check queries this column, and a
     * rename rewrites it only after the file move succeeds.
     */
    private String FilePath;
    private String FileTitle;
    private Date CreateTime;
    private Integer IsUpload;
    /**
     * Holds the MediaStore DURATION value on import.
     */
    private Integer Times;
    /**
     * Upper-case file extension, e.g. "MP3" for song.mp3.
     */
    private String Format;
    /**
     * Taken from the MediaStore SIZE column on import.
     */
    private Long FileLength;
    private Integer FileSource;
    private Integer IsDefault;
    /**
     * Transcript text file path; when empty, rename and delete skip the file.
     */
    private String TxtPath;
    private String TxtPathTrans;
    private String FromLanguage;
    private String ToLanguage;
    /**
     * Primitive, so it defaults to false; toString leaves it out.
     */
    private boolean IsChecked;

    public Integer getId() {
        return id;
    }

    public Audio setId(Integer id) {
        this.id = id;
        return this;
    }

    public String getFilePath() {
        return FilePath;
    }

    public Audio setFilePath(String path) {
        this.FilePath = path;
        return this;
    }

    public String getFileTitle() {
        return FileTitle;
    }

    public Audio setFileTitle(String title) {
        this.FileTitle = title;
        return this;
    }

    public Date getCreateTime() {
        return CreateTime;
    }

    public Audio setCreateTime(Date time) {
        this.CreateTime = time;
        return this;
    }

    public Integer getIsUpload() {
        return IsUpload;
    }

    public Audio setIsUpload(Integer upload) {
        this.IsUpload = upload;
        return this;
    }

    public Integer getTimes() {
        return Times;
    }

    public Audio setTimes(Integer times) {
        this.Times = times;
        return this;
    }

    public String getFormat() {
        return Format;
    }

    public Audio setFormat(String format) {
        this.Format = format;
        return this;
    }

    public Long getFileLength() {
        return FileLength;
    }

    public Audio setFileLength(Long length) {
        this.FileLength = length;
        return this;
    }

    public Integer getFileSource() {
        return FileSource;
    }

    public Audio setFileSource(Integer source) {
        this.FileSource = source;
        return this;
    }

    public Integer getIsDefault() {
        return IsDefault;
    }

    public Audio setIsDefault(Integer aDefault) {
        this.IsDefault = aDefault;
        return this;
    }

    public String getTxtPath() {
        return TxtPath;
    }

    public Audio setTxtPath(String path) {
        this.TxtPath = path;
        return this;
    }

    public String getTxtPathTrans() {
        return TxtPathTrans;
    }

    public void setTxtPathTrans(String path) {
        this.TxtPathTrans = path;
    }

    public String getToLanguage() {
        return ToLanguage;
    }

    public void setToLanguage(String language) {
        this.ToLanguage = language;
    }

    public String getFromLanguage() {
        return FromLanguage;
    }

    public void setFromLanguage(String language) {
        this.FromLanguage = language;
    }

    public boolean getIsChecked() {
        return IsChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.IsChecked = isChecked;
    }

    @Override
    public String toString() {
        // Debug string built by concatenation; null fields print as "null".
        return "User{" +
                "id=" + id +
                ", FilePath='" + FilePath + '\'' +
                ", FileTitle='" + FileTitle + '\'' +
                ", CreateTime='" + CreateTime + '\'' +
                ", IsUpload='" + IsUpload + '\'' +
                ", Times=" + Times +
                ",Format='" + Format + '\'' +
                ",,FileLength='" + FileLength + '\'' +
                ",FileSource=" + FileSource +
                ",IsDefault=" + IsDefault +
                "TxtPath='" + TxtPath + '\'' +
                ",TxtPathTrans='" + TxtPathTrans + '\'' +
                ",FromLanguage='" + FromLanguage + '\'' +
                ",ToLanguage='" + ToLanguage + '\'' +
                '}';
    }
}
