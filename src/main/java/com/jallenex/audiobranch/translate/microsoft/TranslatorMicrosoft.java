/*
 * Adapts the Translator interface by forwarding each call to a singleton helper, passing the
 * stored Context where that helper needs it. initLanguage seeds the VoiceLanguage table through
 * Languages.init only when LitePal counts no rows, so repeated calls leave existing rows alone.
 */
package com.jallenex.audiobranch.translate.microsoft;

import android.content.Context;

import com.jallenex.audiobranch.dao.VoiceLanguage;
import com.jallenex.audiobranch.translate.Translator;
import com.jallenex.audiobranch.translate.TranslatorCallBack;

import org.litepal.LitePal;

public class TranslatorMicrosoft implements Translator {
    Context context;
    public TranslatorMicrosoft(Context context) {
        this.context = context;
    }
    @Override
    public void initLanguage() {
        if(LitePal.count(VoiceLanguage.class) == 0){
            Languages.init();
        }
    }
    @Override
    public void getTextLanguages(String languageType, TranslatorCallBack callBack) {
        TextLanguages.getInstance().getLanguages(languageType, callBack);
    }

    @Override
    public void text2Text(String sourceLanguageType, String targetLanguageType, String sourceText, TranslatorCallBack callBack) {
        Text2Text.getInstance().translate(sourceLanguageType, targetLanguageType, sourceText, callBack);
    }

    @Override
    public void file2Text(String filePath, String sourceLanguageType, String targetLanguageType, int action, int type, TranslatorCallBack callBack) {
        AudioFile2Text.getInstance().translate(context, filePath, sourceLanguageType, targetLanguageType, action, type, callBack);
    }

    @Override
    public void microphone2Text(String sourceLanguageType, String targetLanguageType, int action, int type, TranslatorCallBack callBack) {
        // init runs before every translate call, so the stream helper always gets the current
        // Context and the language pair chosen for this call.
        AudioStream2Text.getInstance().init(context, sourceLanguageType, targetLanguageType);
        AudioStream2Text.getInstance().translate(sourceLanguageType, targetLanguageType,action, type, callBack);
    }
}
