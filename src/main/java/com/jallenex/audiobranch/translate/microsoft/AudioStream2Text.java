/*
 * Runs continuous microphone speech recognition through the Speech SDK and reports results through
 * a TranslatorCallBack, either as recognition only (recognizerSDK) or as recognition with built-in
 * translation (translateSDK). Each start opens a MicrophoneStream that records raw PCM to a temp
 * file. Each completed stop appends that file to a list of segments, which a later save merges
 * into one output file and a finish deletes. In recognizer mode with differing languages, each
 * recognized sentence is queued, and a Handler-driven poller sends the sentences one by one to
 * Text2Text, retrying a failed text before taking the next one. The SDK's start and stop futures
 * are awaited on a shared thread pool, so their handlers run off the Handler's thread and share
 * the flag, segment and queue fields with the poller.
 */
package com.jallenex.audiobranch.translate.microsoft;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.translation.SpeechTranslationConfig;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer;
import com.jallenex.audiobranch.AppGlobal;
import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.translate.TranslatorCallBack;
import com.jallenex.audiobranch.utils.FileUtils;
import com.jallenex.audiobranch.utils.Utils;
import com.xuexiang.xutil.common.StringUtils;
import com.xuexiang.xutil.common.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * One shared instance is handed out by getInstance. Its context is set only by init, and every
 * start and save passes that context to Utils to get file paths.
 */
public class AudioStream2Text {
    private static final String TAG = AudioStream2Text.class.getSimpleName();

    /**
     * Each awaited SDK future holds one pool thread, blocked in get(), until the future completes.
     */
    private static ExecutorService s_executorService = Executors.newCachedThreadPool();
    private static AudioStream2Text gInstance = null;
    private MicrophoneStream microphoneStream;//麦克风
    private SpeechConfig speechConfig;
    private SpeechTranslationConfig speechTranslationConfig;
    private SpeechRecognizer recognizer;
    private Context context;
    /**
     * Set true only when a start future completes. Set false when a stop completes, or at once
     * when pausing with no recognizer. It decides whether a toggle call starts or pauses, and it
     * keeps the poller alive.
     */
    private boolean continuousListeningStarted = false;
    private String fromLanguage;
    private String targetLanguage;
    private AudioConfig audioInput = null;

    /**
     * The PCM file of the segment being recorded. It moves into files and is nulled when its stop
     * completes.
     */
    private File tmpFile = null;
    /**
     * Finished segments, in the order their stops completed.
     */
    private List<File> files = new ArrayList<>();
    private TranslatorCallBack callBack;
    /**
     * Pause listener still waiting for the poller. runTimer takes it and clears it.
     */
    private OnPauseTranslateListener onPauseTranslateListener;

    /**
     * FIFO of recognized sentences waiting for text translation. SDK threads add to it and the
     * poller takes from it, both while holding its own lock.
     */
    private List<String> qTranslator = new ArrayList<>();
    private TranslationRecognizer translationRecognizer = null;
    public static AudioStream2Text getInstance() {
        if (gInstance == null) {
            gInstance = new AudioStream2Text();
        }
        return gInstance;
    }

    /**
     * Builds the recognition config from a fixed subscription and region. recognizerSDK builds it
     * again only if it is still null.
     */
    public void init(Context context, String fromLanguage, String targetLanguage) {
        this.context = context;
        this.fromLanguage = fromLanguage;
        this.targetLanguage = targetLanguage;
        speechConfig = SpeechConfig.fromSubscription("YOUR_SPEECH_SUBSCRIPTION_KEY", "chinaeast2");
    }

    /**
     * 创建麦克风实例
     *
     * @param tmpFile
     * @return
     */
    private MicrophoneStream createMicrophoneStream(File tmpFile) {
        // The previous stream is closed before it is replaced, which stops and releases its
        // recorder and closes its file output.
        if (microphoneStream != null) {
            microphoneStream.close();
            microphoneStream = null;
        }
        // The constructor starts recording at once, before the SDK has pulled any audio.
        microphoneStream = new MicrophoneStream(tmpFile, callBack);
        return microphoneStream;
    }


    /**
     * 麦克风声音源
     * AudioConfig
     *
     * @param fromLanguage
     * @param targetLanguage
     * @param callBack
     */
    public void translate(String fromLanguage, String targetLanguage, int type, int TranType, TranslatorCallBack callBack) {
        // Only TranType 1 does anything. Any other value returns without storing the arguments and
        // without any callback.
        if (TranType == 1)
        {
            this.fromLanguage = fromLanguage;
            this.targetLanguage = targetLanguage;
            this.callBack = callBack;
            recognizerSDK(type);
        }
    }

    /**
     * Type 0 pauses quietly if listening. Type 2 stops and saves the segments. Type 3 stops and
     * discards them. Any other type toggles: it pauses and reports translatorPause if listening,
     * and otherwise starts a new segment. For example, two calls with type 1 start and then pause.
     */
    public void recognizerSDK(int type) {
        if (type == 0) {
            if (continuousListeningStarted) {
                pauseRecognizer(null);
            }
            return;
        }
        if (type == 2) {
            // When the languages differ, pauseRecognizer does not call this listener itself.
            // runTimer calls it once the text translation queue has drained, so the stop waits for
            // pending translations; after a pause the ended poller is run once more for it.
            pauseRecognizer(new OnPauseTranslateListener() {

                @Override
                public void onCompleted() {
                    //合并文件
                    File out = new File(Utils.getFilePath(context));
                    Logger.iTag(TAG, "====================result=" + true + ",this.files=" + (files != null) + ",this.files.size=" + files.size());
                    // Segments are merged in the order their stops completed, once: the next save
                    // starts with no segments.
                    boolean result = Utils.mergePcmFiles(out, files);
                    //创建wav文件
                    if (result) {
                        // The merged file goes to makeWav, and the list is emptied, only when the
                        // merge succeeded.
                        FileUtils.makeWav(out);
                        files.clear();
                    }
                    // This is reported even when the merge fails, with false and the out file. The
                    // segments are kept in that case, so a later save merges them again.
                    callBack.translatorStopped(result, out);
                }
            });
            return;
        }
        // After the stop completes, every recorded segment is deleted and translatorStopped gets
        // true and a null file.
        if (type == 3) {
            ///finished
            pauseRecognizer(new OnPauseTranslateListener() {
                @Override
                public void onCompleted() {
                    //解析完后删除所有的录制文件
                    if (files != null) {
                        for (int index = 0; index < files.size(); index++) {
                            File f = files.get(index);
                            // The delete result is ignored, and the list is cleared whether or not
                            // each delete succeeded.
                            f.delete();
                        }
                        files.clear();
                    }
                    callBack.translatorStopped(true, null);
                }
            });
            return;
        }
        if (continuousListeningStarted) {
            pauseRecognizer(null);
            // Reported as soon as the stop is requested, before the stop future completes.
            callBack.translatorPause(true);
        } else {
            try {
                if (speechConfig == null) {
                    speechConfig = SpeechConfig.fromSubscription("YOUR_SPEECH_SUBSCRIPTION_KEY", "chinaeast2");
                }
                // The language is set on the shared config at each start, so a language passed to
                // translate takes effect at the next start.
                speechConfig.setSpeechRecognitionLanguage(fromLanguage);


                tmpFile = new File(Utils.getTempFilePath(context));
                // The recognizer and audio input of the previous start are closed as they are
                // replaced.
                if (audioInput != null) {
                    audioInput.close();
                }
                // The SDK pulls audio from this stream, and each read also writes the audio to
                // tmpFile.
                audioInput = AudioConfig.fromStreamInput(createMicrophoneStream(tmpFile));

                if (recognizer != null) {
                    recognizer.close();
                }
                recognizer = new SpeechRecognizer(speechConfig, audioInput);

                // Intermediate hypotheses are passed on with an empty translation.
                recognizer.recognizing.addEventListener((s, e) -> {
                    String intermediateText = e.getResult().getText();
                    System.out.println("RECOGNIZING in : Text=" + intermediateText);
                    callBack.translatoring(intermediateText, "");
                });


                // Only RecognizedSpeech results are queued and reported; NoMatch shows a toast,
                // and any other reason is ignored.
                recognizer.recognized.addEventListener((s, e) -> {
                    if (e.getResult().getReason() == ResultReason.RecognizedSpeech) {
                        String text = e.getResult().getText();
                        System.out.println("RECOGNIZED in : Text=" + text);
                        // Sentences are queued only when the languages differ, but they are
                        // reported with an empty translation either way.
                        if (!fromLanguage.equals(targetLanguage)) {
                            synchronized (qTranslator) {
                                qTranslator.add(text);
                            }
                        }
                        callBack.translatored(text, "");
                    } else if (e.getResult().getReason() == ResultReason.NoMatch) {//侦测不到人声
                        System.out.println("NOMATCH: Speech could not be recognized.");
                        AppGlobal.getInstance().showToast(R.string.recording_no_voice);
                    }
                });

                // Runs on a pool thread once the start future completes.
                setOnTaskCompletedListener(recognizer.startContinuousRecognitionAsync(), result -> {

                    continuousListeningStarted = true;
                    if (!fromLanguage.equals(targetLanguage)) {
                        polling = true;
                        // The handler was created by Handler() with no arguments, so runnable and
                        // every later runTimer step run on the Looper of the thread that created
                        // this instance. The first step comes 2 s after recognition starts.
                        handler.postDelayed(runnable, 2000);
                    }
                    callBack.translatorStarted(tmpFile);
                });
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
                // A failure while building the config, stream or recognizer is reported here, and
                // continuousListeningStarted stays false.
                callBack.translatorFial(ex.getMessage());
            }
        }
    }


    /**
     * Uses the same type codes as recognizerSDK, but the TranslationRecognizer returns
     * translations with each result, so no queue or poller is used. The language and callback
     * arguments are not stored in the fields. The event handlers here use the callBack argument,
     * while failures of awaited futures go to the callBack field.
     */
    public void translateSDK(String fromLanguage, String targetLanguage, int type, TranslatorCallBack callBack) {
        if (type == 0) {
            if (continuousListeningStarted) {
                pauseTranslate(null);
            }
            return;
        }
        if (type == 2) {
            pauseTranslate(new OnPauseTranslateListener() {

                @Override
                public void onCompleted() {
                    //合并文件
                    File out = new File(Utils.getFilePath(context));
                    Logger.iTag(TAG, "====================result=" + true + ",this.files=" + (files != null) + ",this.files.size=" + files.size());
                    // Unlike the recognizer path, the segment list is not cleared after a
                    // successful merge, so a later save merges these segments again together with
                    // any new ones.
                    boolean result = Utils.mergePcmFiles(out, files);
                    //创建wav文件
                    if (result) {
                        FileUtils.makeWav(out);
                    }
                    callBack.translatorStopped(result, out);
                }
            });
            return;
        }
        if (type == 3) {///完成解析
            pauseTranslate(new OnPauseTranslateListener() {
                @Override
                public void onCompleted() {
                    //解析完后删除所有的录制文件
                    if (files != null) {
                        for (int index = 0; index < files.size(); index++) {
                            File f = files.get(index);
                            f.delete();
                        }
                        files.clear();
                    }
                    callBack.translatorStopped(true, null);
                }
            });
            return;
        }
        if (continuousListeningStarted) {
            pauseTranslate(null);
            callBack.translatorPause(true);
        } else {
            try {
                if (speechTranslationConfig == null) {
                    // A separate config with its own subscription and region, created once and
                    // reused by later starts.
                    speechTranslationConfig = SpeechTranslationConfig.fromSubscription("YOUR_SPEECH_TRANSLATION_SUBSCRIPTION_KEY", "eastasia");
                }
                speechTranslationConfig.setSpeechRecognitionLanguage(fromLanguage);
                // Targets added by earlier starts are not removed here. When there are several,
                // every translation is concatenated below.
                speechTranslationConfig.addTargetLanguage(targetLanguage);

                tmpFile = new File(Utils.getTempFilePath(context));
                if (audioInput != null) {
                    audioInput.close();
                }
                audioInput = AudioConfig.fromStreamInput(createMicrophoneStream(tmpFile));

                if (translationRecognizer != null) {
                    translationRecognizer.close();
                }
                translationRecognizer = new TranslationRecognizer(speechTranslationConfig, audioInput);

                translationRecognizer.recognizing.addEventListener((s, e) -> {
                    String intermediateText = e.getResult().getText();
                    Log.i(TAG, "Intermediate result received: " + intermediateText);
                    System.out.println("RECOGNIZING in : Text=" + intermediateText);
                    Map<String, String> translations = e.getResult().getTranslations();
                    final StringBuilder sbTran = new StringBuilder();
                    // All target translations are appended with no separator, in the map's key
                    // order.
                    for (String key : translations.keySet()) {
                        System.out.println("    TRANSLATED into '" + key + "'': " + translations.get(key));
                        sbTran.append(translations.get(key));
                    }
                    callBack.translatoring(intermediateText, sbTran.toString());
                });
                // Final results are reported for every reason, without checking it.
                translationRecognizer.recognized.addEventListener((s, e) -> {
                    String text = e.getResult().getText();
                    System.out.println("RECOGNIZED in : Text=" + text);
                    Map<String, String> translations = e.getResult().getTranslations();
                    final StringBuilder sbTran = new StringBuilder();
                    for (String key : translations.keySet()) {
                        System.out.println("    TRANSLATED into '" + key + "'': " + translations.get(key));
                        sbTran.append(translations.get(key));
                    }
                    callBack.translatored(text, sbTran.toString());
                });
                // Only the flag is set here; nothing is queued and no poller is started.
                setOnTaskCompletedListener(translationRecognizer.startContinuousRecognitionAsync(), result -> {
                    continuousListeningStarted = true;
                    callBack.translatorStarted(tmpFile);
                });
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
                callBack.translatorFial(ex.getMessage());
            }
        }

    }


    /**
     * Stores the listener as pending, then asks the SDK to stop. When the stop completes, the
     * current segment is filed and the microphone is closed. With equal languages the listener
     * fires right away on the pool thread. For example, pausing with two sentences still queued
     * keeps the poller stepping every 100 ms until both are translated; then runTimer finds the
     * queue empty and the flag false, and fires the listener.
     */
    public void pauseRecognizer(OnPauseTranslateListener listener) {
        // A later pause replaces an earlier listener that has not fired yet.
        onPauseTranslateListener = listener;
        if (recognizer != null) {
            setOnTaskCompletedListener(recognizer.stopContinuousRecognitionAsync(), result -> {
                Log.i(TAG, "Continuous recognition stopped.");
                Logger.iTag(TAG, "====================this.tmpFile=" + (this.tmpFile != null));
                // tmpFile is null when no segment is open, so a segment is filed only once.
                if (this.tmpFile != null) {
                    this.files.add(this.tmpFile);
                    this.tmpFile = null;
                    Logger.iTag(TAG, "====================this.files.size=" + this.files.size());
                }
                continuousListeningStarted = false;
                if (microphoneStream != null) {
                    microphoneStream.close();
                    microphoneStream = null;
                }
                // With differing languages the listener is left to runTimer, which fires it after
                // the queue empties. A poller that already ended at an earlier pause takes its
                // last step again, on its own thread.
                if (fromLanguage.equals(targetLanguage)) {
                    if (listener != null) {
                        listener.onCompleted();
                    }
                } else {
                    handler.post(() -> {
                        if (!polling) {
                            runTimer();
                        }
                    });
                }
            });
        } else {
            // With no recognizer, differing languages only store the listener. It fires when a
            // poller that is still running reaches the end of runTimer; nothing here posts the
            // poller.
            continuousListeningStarted = false;
            if (fromLanguage.equals(targetLanguage)) {
                if (listener != null) {
                    listener.onCompleted();
                }
            }
        }
    }


    /**
     * Same stop sequence as pauseRecognizer, but the listener always fires directly on the pool
     * thread once the stop completes, because there is no queue to wait for.
     */
    public void pauseTranslate(OnPauseTranslateListener listener) {
        onPauseTranslateListener = listener;
        if (translationRecognizer != null) {
            setOnTaskCompletedListener(translationRecognizer.stopContinuousRecognitionAsync(), result -> {
                Log.i(TAG, "Continuous recognition stopped.");
                Logger.iTag(TAG, "====================this.tmpFile=" + (this.tmpFile != null));
                if (this.tmpFile != null) {
                    this.files.add(this.tmpFile);
                    this.tmpFile = null;
                    Logger.iTag(TAG, "====================this.files.size=" + this.files.size());
                }
                continuousListeningStarted = false;
                if (microphoneStream != null) {
                    microphoneStream.close();
                    microphoneStream = null;
                }

                if (listener != null) {
                    listener.onCompleted();
                }
            });
        } else {
            continuousListeningStarted = false;
            if (listener != null) {
                listener.onCompleted();
            }
        }
    }

    /**
     * Blocks a pool thread on task.get(). An exception from get() or from the listener is reported
     * through translatorFial.
     */
    private <T> void setOnTaskCompletedListener(Future<T> task, OnTaskCompletedListener<T> listener) {
        s_executorService.submit(() -> {
            try {
                // Blocks until the SDK future completes or fails.
                T result = task.get();
                listener.onCompleted(result);
            } catch (Exception e) {
                callBack.translatorFial(e.getMessage());
            }
            return null;
        });
    }

    private interface OnTaskCompletedListener<T> {
        void onCompleted(T taskResult);
    }

    /**
     * Called once a pause or stop has fully finished, meaning the segment is filed and, on the
     * poller path, the queue is drained.
     */
    private interface OnPauseTranslateListener {
        void onCompleted();
    }

    /**
     * Handler() with no arguments needs a Looper on the thread that runs the field initializers,
     * so getInstance must first be called on such a thread.
     */
    Handler handler = new Handler();
    /**
     * True from the poller's first post until runTimer ends it.
     */
    boolean polling = false;
    /**
     * Text whose last translation failed; it is retried before anything else is taken from the
     * queue. Empty means there is no failed text.
     */
    String translatorFail = "";
    /**
     * One poller step. It picks one text and translates it asynchronously, and the translation
     * callback calls runTimer to schedule the next step. So only one translation is ever in
     * flight. For example, with the queue ["a","b"], if "a" fails then the next step retries "a"
     * before it takes "b".
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Logger.iTag(TAG, "qTranslator.size()=" + qTranslator.size());
            String sourceText = translatorFail;//上次翻译失败的文本优先重试
            if (StringUtils.isEmpty(sourceText)) {
                synchronized (qTranslator) {//线程安全
                    if (qTranslator.size() > 0) {
                        sourceText = qTranslator.get(0);
                        // The head is taken and removed under the same lock that the SDK thread
                        // uses to add.
                        qTranslator.remove(0);
                    }
                }
            }
            if (!StringUtils.isEmpty(sourceText)) {
                String finalSourceText = sourceText;
                Text2Text.getInstance().translate(fromLanguage, targetLanguage, sourceText, new TranslatorCallBack() {
                    @Override
                    public void text2TextCallback(String txt) {
                        // Only an empty result or one of these two fixed strings counts as
                        // failure. Any other text goes to translatorTxt.
                        if (StringUtils.isEmpty(txt) || txt.equals("10000") || txt.equals("20000")) {
                            translatorFail = finalSourceText;
                            Logger.iTag(TAG, "翻译错误===" + translatorFail);
                        } else {
                            translatorFail = "";
                            if (callBack != null) {
                                callBack.translatorTxt(txt);
                            }
                        }
                        // After a failure, runTimer sees translatorFail set and posts again 100 ms
                        // later, so the same text is retried until it succeeds.
                        runTimer();
                    }
                });
            } else {
                // With nothing to translate, the step only reschedules or ends the poller.
                runTimer();
            }
        }
    };

    /**
     * Polls every 100 ms while texts are queued, a failed text waits for its retry, or listening is
     * on. Once all are false, it stops polling and fires the pending pause listener, once.
     */
    private void runTimer() {
        // A queued text or a pending retry keeps the poller running even after listening has
        // stopped.
        if (qTranslator.size() > 0 || !StringUtils.isEmpty(translatorFail)) {
            handler.postDelayed(runnable, 100);
        } else {
            if (continuousListeningStarted) {
                handler.postDelayed(runnable, 100);
            } else {
                polling = false;
                // Drops any step that is already posted, so that no extra step runs after the
                // poller ends.
                handler.removeCallbacks(runnable);
                // The listener is cleared before it is called, so it fires once even if runTimer
                // reaches this branch again.
                OnPauseTranslateListener listener = onPauseTranslateListener;
                onPauseTranslateListener = null;
                if (listener != null) {
                    listener.onCompleted();
                }
            }
        }
    }


}
