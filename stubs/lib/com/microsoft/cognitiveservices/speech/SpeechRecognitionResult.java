/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech): the served SDK only
 * talks to the Azure service, which cannot be had here. Written from the app's calls.
 */
package com.microsoft.cognitiveservices.speech;

public class SpeechRecognitionResult {
    private final ResultReason reason;
    private final String text;

    protected SpeechRecognitionResult(ResultReason reason, String text) {
        this.reason = reason;
        this.text = text;
    }

    public ResultReason getReason() {
        return reason;
    }

    public String getText() {
        return text;
    }
}
