/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech): the served SDK only
 * talks to the Azure service, which cannot be had here. Written from the app's calls.
 */
package com.microsoft.cognitiveservices.speech;

/** Key and region name the Azure account; recognition here is local, so they are not used. */
public class SpeechConfig {
    String language = "en-US";

    protected SpeechConfig() {
    }

    public static SpeechConfig fromSubscription(String key, String region) {
        return new SpeechConfig();
    }

    public void setSpeechRecognitionLanguage(String language) {
        this.language = language;
    }

    public void close() {
    }
}
