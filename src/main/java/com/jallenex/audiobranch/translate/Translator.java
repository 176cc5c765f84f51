package com.jallenex.audiobranch.translate;

/**
 * Common entry point for the translation back ends. TranslatorMgr.create returns an instance of
 * this interface.
 */
public interface Translator {
    void initLanguage();

    /**
     * Results come back through the callback, in text2TextLanguagesCallback.
     */
    void getTextLanguages(String languageType, TranslatorCallBack callBack);

    /**
     * 文本2文本翻译
     *
     * @param fromLanguage 源语言
     * @param targetLanguage 目标语言
     * @param text 待翻译文本
     * @param callBack 回调
     */
    void text2Text(String fromLanguage, String targetLanguage, String text, TranslatorCallBack callBack);

    /**
     * 文件2文本翻译
     *
     * @param filePath 待翻译文件
     * @param fromLanguage 源语言
     * @param targetLanguage 目标语言
     * @param action 操作
     * @param type 模式类型
     * @param callBack 回调
     */
    void file2Text(String filePath, String fromLanguage, String targetLanguage, int action, int type, TranslatorCallBack callBack);

    /**
     * Same action and type codes as file2Text.
     */
    void microphone2Text(String fromLanguage, String targetLanguage, int action, int type, TranslatorCallBack callBack);
}
