/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech): the served SDK only
 * talks to the Azure service, which cannot be had here. Written from the app's calls.
 */
package com.microsoft.cognitiveservices.speech;

public class SpeechRecognitionEventArgs {
    private final SpeechRecognitionResult result;

    SpeechRecognitionEventArgs(SpeechRecognitionResult result) {
        this.result = result;
    }

    public SpeechRecognitionResult getResult() {
        return result;
    }
}
