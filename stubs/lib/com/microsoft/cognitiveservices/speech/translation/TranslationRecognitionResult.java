/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech): the served SDK only
 * talks to the Azure service, which cannot be had here. Written from the app's calls.
 */
package com.microsoft.cognitiveservices.speech.translation;

import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionResult;

import java.util.Map;

public class TranslationRecognitionResult extends SpeechRecognitionResult {
    private final Map<String, String> translations;

    TranslationRecognitionResult(ResultReason reason, String text, Map<String, String> translations) {
        super(reason, text);
        this.translations = translations;
    }

    /** Target language (as added) to translated text. */
    public Map<String, String> getTranslations() {
        return translations;
    }
}
