/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech): the served SDK only
 * talks to the Azure service, which cannot be had here. Written from the app's calls.
 */
package com.microsoft.cognitiveservices.speech;

/** Both recognizers' canceled event: recognition could not run (an error). */
public class SpeechRecognitionCanceledEventArgs {
    private final String details;

    SpeechRecognitionCanceledEventArgs(String details) {
        this.details = details;
    }

    public CancellationReason getReason() {
        return CancellationReason.Error;
    }

    public CancellationErrorCode getErrorCode() {
        return CancellationErrorCode.RuntimeError;
    }

    public String getErrorDetails() {
        return details;
    }
}
