/*
 * Maps one text-translation language to a LitePal table row. The three-argument constructor fills
 * the code and both names, and nothing here changes them afterwards.
 */
package com.jallenex.audiobranch.dao;

import org.litepal.crud.LitePalSupport;

/**
 * @desc: 文本翻译支持的语种
 */
public class TxtLanguage extends LitePalSupport {
    private long id;
    private String language;
    private String name;
    private String nativeName;

    public TxtLanguage() {
    }

    /**
     * id is not set here and keeps its default of 0.
     */
    public TxtLanguage(String language, String name, String nativeName) {
        this.language = language;
        this.name = name;
        this.nativeName = nativeName;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public String getNativeName() {
        return nativeName;
    }
}
