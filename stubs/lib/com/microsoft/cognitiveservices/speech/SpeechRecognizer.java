/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech): the served SDK only
 * talks to the Azure service, which cannot be had here. Written from the app's calls.
 */
package com.microsoft.cognitiveservices.speech;

import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.util.EventHandlerImpl;

public class SpeechRecognizer extends Recognizer {
    public final EventHandlerImpl<SpeechRecognitionEventArgs> recognizing = new EventHandlerImpl<>();
    public final EventHandlerImpl<SpeechRecognitionEventArgs> recognized = new EventHandlerImpl<>();

    public SpeechRecognizer(SpeechConfig config, AudioConfig audio) {
        super(config, audio);
    }

    @Override
    protected void utterance(String text) {
        recognizing.fireEvent(this, new SpeechRecognitionEventArgs(new SpeechRecognitionResult(ResultReason.RecognizingSpeech, text)));
        try {
            Thread.sleep(300); // the service's end-of-speech wait: the final result follows the partial one
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recognized.fireEvent(this, new SpeechRecognitionEventArgs(new SpeechRecognitionResult(ResultReason.RecognizedSpeech, text)));
    }

    @Override
    protected void noMatch() {
        recognized.fireEvent(this, new SpeechRecognitionEventArgs(new SpeechRecognitionResult(ResultReason.NoMatch, "")));
    }
}
