/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech): the served SDK only
 * talks to the Azure service, which cannot be had here. Written from the app's calls.
 */
package com.microsoft.cognitiveservices.speech;

import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.util.EventHandlerImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Recognition by Debian's pocketsphinx_continuous (en-us model, so English only), which reads 16 kHz
 * 16-bit mono PCM from its stdin and prints one line per utterance it finds. A session runs on the
 * recognizer's own worker thread, which delivers all events; a feeder thread pipes the audio in.
 */
public abstract class Recognizer {
    public final EventHandlerImpl<SessionEventArgs> sessionStarted = new EventHandlerImpl<>();
    public final EventHandlerImpl<SessionEventArgs> sessionStopped = new EventHandlerImpl<>();
    public final EventHandlerImpl<SpeechRecognitionCanceledEventArgs> canceled = new EventHandlerImpl<>();
    protected final String language;
    private final AudioConfig audio;
    /** One thread at most, ending when idle: the app drops paused recognizers without closing them. */
    private final ExecutorService worker = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
        Thread t = new Thread(r, "speech-recognizer");
        t.setDaemon(true);
        return t;
    });
    private volatile boolean stopping;

    protected Recognizer(SpeechConfig config, AudioConfig audio) {
        this.language = config.language;
        this.audio = audio;
    }

    /** One heard utterance: recognizing, then recognized. */
    protected abstract void utterance(String text);

    /** Nothing was heard in the whole input. */
    protected abstract void noMatch();

    /** Completes once the session has started, or has been canceled. */
    public Future<Void> startContinuousRecognitionAsync() {
        CompletableFuture<Void> started = new CompletableFuture<>();
        stopping = false;
        worker.execute(() -> session(started));
        return started;
    }

    /** Stops pulling audio; completes after the events for the audio already pulled and sessionStopped. */
    public Future<Void> stopContinuousRecognitionAsync() {
        stopping = true;
        return worker.submit(() -> null);
    }

    public void close() {
        stopping = true;
        worker.shutdown();
    }

    private void session(CompletableFuture<Void> started) {
        SessionEventArgs session = new SessionEventArgs(UUID.randomUUID().toString());
        try {
            if (!language.startsWith("en")) {
                throw new IOException("no speech model for language " + language);
            }
            InputStream in = audio.open();
            Process p = new ProcessBuilder("pocketsphinx_continuous", "-infile", "/dev/stdin", "-logfn", "/dev/null")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            Thread feeder = new Thread(() -> {
                byte[] buf = new byte[3200];
                try (InputStream i = in; OutputStream out = p.getOutputStream()) {
                    for (int n; !stopping && (n = i.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } catch (IOException e) {
                    // pocketsphinx has ended: what it heard is in its output
                }
            }, "speech-audio");
            feeder.setDaemon(true);
            feeder.start();
            sessionStarted.fireEvent(this, session);
            started.complete(null);
            boolean heard = false;
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
            for (String line; (line = r.readLine()) != null; ) {
                if (!line.trim().isEmpty()) {
                    heard = true;
                    utterance(line.trim());
                }
            }
            if (!heard) {
                noMatch();
            }
        } catch (IOException e) {
            canceled.fireEvent(this, new SpeechRecognitionCanceledEventArgs(e.getMessage()));
        }
        started.complete(null);
        sessionStopped.fireEvent(this, session);
    }
}
