/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech): the served SDK only
 * talks to the Azure service, which cannot be had here. Written from the app's calls.
 */
package com.microsoft.cognitiveservices.speech.translation;

import com.microsoft.cognitiveservices.speech.Recognizer;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.util.EventHandlerImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Translates each utterance with Debian's apertium (installed pair: English-Spanish); a target
 * language apertium has no pair for is left out of the translations.
 */
public class TranslationRecognizer extends Recognizer {
    public final EventHandlerImpl<TranslationRecognitionEventArgs> recognizing = new EventHandlerImpl<>();
    public final EventHandlerImpl<TranslationRecognitionEventArgs> recognized = new EventHandlerImpl<>();
    private final List<String> targets;

    public TranslationRecognizer(SpeechTranslationConfig config, AudioConfig audio) {
        super(config, audio);
        targets = new ArrayList<>(config.targets);
    }

    @Override
    protected void utterance(String text) {
        Map<String, String> translations = new LinkedHashMap<>();
        for (String target : targets) {
            String t = translate(text, target);
            if (t != null) {
                translations.put(target, t);
            }
        }
        recognizing.fireEvent(this, new TranslationRecognitionEventArgs(new TranslationRecognitionResult(ResultReason.TranslatingSpeech, text, translations)));
        recognized.fireEvent(this, new TranslationRecognitionEventArgs(new TranslationRecognitionResult(ResultReason.TranslatedSpeech, text, translations)));
    }

    @Override
    protected void noMatch() {
        recognized.fireEvent(this, new TranslationRecognitionEventArgs(new TranslationRecognitionResult(ResultReason.NoMatch, "", Collections.emptyMap())));
    }

    private String translate(String text, String target) {
        String from = iso3(language), to = iso3(target);
        if (from.equals(to)) {
            return text;
        }
        try {
            Process p = new ProcessBuilder("apertium", "-u", from + "-" + to).redirectErrorStream(true).start();
            try (OutputStream in = p.getOutputStream()) {
                in.write(text.getBytes("UTF-8"));
            }
            String out = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8")).lines().collect(Collectors.joining("\n"));
            return p.waitFor() == 0 ? out.trim() : null;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    /** "en-US" → "eng", the names of apertium's modes. */
    private static String iso3(String language) {
        return new Locale(language.split("-")[0]).getISO3Language();
    }
}
