/*
 * Plain bean for one entry of the translation language list. It holds only the two names, so the
 * language code has to be taken from where the entry sits.
 */
package com.jallenex.audiobranch.translate.microsoft;

/**
 * /languages 返回的 translation 中每个语种的信息，如 {"name":"Afrikaans","nativeName":"Afrikaans"}
 */
public class TextLanguagesResult {
    private String name;
    private String nativeName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNativeName() {
        return nativeName;
    }

    public void setNativeName(String nativeName) {
        this.nativeName = nativeName;
    }
}
