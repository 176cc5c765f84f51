/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech): the served SDK only
 * talks to the Azure service, which cannot be had here. Written from the app's calls.
 */
package com.microsoft.cognitiveservices.speech.translation;

import com.microsoft.cognitiveservices.speech.SpeechConfig;

import java.util.ArrayList;
import java.util.List;

public class SpeechTranslationConfig extends SpeechConfig {
    final List<String> targets = new ArrayList<>();

    public static SpeechTranslationConfig fromSubscription(String key, String region) {
        return new SpeechTranslationConfig();
    }

    public void addTargetLanguage(String language) {
        if (!targets.contains(language)) {
            targets.add(language);
        }
    }
}
