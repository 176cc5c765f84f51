/*
 * LitePal record for one speech-recognition language. Besides its code it keeps both the display
 * name and the source name that display name is derived from. Only the display name can be
 * replaced after construction.
 */
package com.jallenex.audiobranch.dao;

import org.litepal.crud.LitePalSupport;

/**
 * @desc: 语音识别支持的语种
 */
public class VoiceLanguage extends LitePalSupport {
    private long id;
    /**
     * 显示名称（已翻译成系统语言）
     */
    private String name;
    /**
     * 语种代码，如 zh-CN、en-US
     */
    private String language;
    private String nativeName;
    /**
     * 原始名称及其语种，用于翻译出显示名称
     */
    private String basename;
    private String baseLanguage;
    /**
     * 排序值，最近使用的语种值更大
     */
    private int sort;

    public VoiceLanguage() {
    }

    /**
     * The argument order puts the display name before the code, which differs from the
     * text-language constructor. id and sort are left at 0.
     */
    public VoiceLanguage(String name, String language, String nativeName, String basename, String baseLanguage) {
        this.name = name;
        this.language = language;
        this.nativeName = nativeName;
        this.basename = basename;
        this.baseLanguage = baseLanguage;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The only mutator, so only the display name can be refreshed. The code and basename stay
     * fixed.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getLanguage() {
        return language;
    }

    public String getBasename() {
        return basename;
    }
}
