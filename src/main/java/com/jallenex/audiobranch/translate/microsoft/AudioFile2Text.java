/*
 * Turns an audio file into recognized text with the Azure Speech SDK and, when the source and
 * target languages differ, translates each final sentence. translate() starts a job (type 1,
 * action 1) or cancels one (action 2). A .wav path is recognized at once; any other file is
 * converted to WAV through audioconverter first, with progress forwarded. Recognition runs on a
 * new thread that blocks on a semaphore until sessionStopped, canceled, a start failure or
 * stopTranslation releases it. Recognized sentences are queued in qTranslator, and a
 * Handler-posted runnable translates them one at a time through Text2Text, retrying a failed text,
 * then reports the end once listening has stopped and nothing is left.
 */
package com.jallenex.audiobranch.translate.microsoft;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.microsoft.cognitiveservices.speech.CancellationReason;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.translation.SpeechTranslationConfig;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer;
import com.jallenex.audiobranch.AppGlobal;
import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.translate.TranslatorCallBack;
import com.jallenex.audiobranch.utils.ffmpeg.AudioFormat;
import com.jallenex.audiobranch.utils.ffmpeg.IConvertCallback;
import com.jallenex.audiobranch.utils.ffmpeg.audioconverter;
import com.xuexiang.xutil.common.StringUtils;
import com.xuexiang.xutil.common.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;

/**
 * Lazily created singleton. Its fields hold the state of the current job and are touched from the
 * recognition thread, the SDK event callbacks and the handler's looper.
 */
public class AudioFile2Text {
    private static final String TAG = "AudioFile2Text";
    private static AudioFile2Text gInstance = null;
    private TranslatorCallBack callBack;
    private String fromLanguage;
    private String targetLanguage;
    private Context context;
    private SpeechConfig speechConfig;
    private SpeechTranslationConfig speechTranslationConfig;
    private SpeechRecognizer recognizer;
    private TranslationRecognizer translationRecognizer;
    /**
     * Replaced by a new zero-permit semaphore on each recognition run; the run's acquire blocks
     * until one release arrives.
     */
    private static Semaphore stopTranslationWithFileSemaphore;
    /**
     * Set only when a non-WAV input is converted, so deleteWavFile removes the converted copy and
     * never the WAV file the caller passed in.
     */
    private String wavFilePath = "";
    /**
     * Cleared on each start and set by a cancel; reportStopped and the sessionStopped handlers use
     * it to choose synthesisCanceled over translatorStopped.
     */
    private boolean isCanceled = false;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static AudioFile2Text getInstance() {
        if (gInstance == null) {
            gInstance = new AudioFile2Text();
        }
        return gInstance;
    }

    /**
     * @param context primary context
     * @param filePath the name of the file to be converted
     * @param fromLanguage 源语言
     * @param targetLanguage 目标语言
     * @param action  1:start, 2:cancel
     * @param type    1:speechRecognition
     */
    public void translate(Context context, String filePath, String fromLanguage, String targetLanguage, int action, int type, TranslatorCallBack callBack) {
        // Replaced on every call, including a cancel, so events of the running job go to the
        // callback passed with the latest call.
        this.context = context;
        this.callBack = callBack;
        // Any type other than 1, or any action other than 1 or 2, only stores the context and the
        // callback.
        if (type == 1) {
            if (action == 1) {
                this.fromLanguage = fromLanguage;
                this.targetLanguage = targetLanguage;
                isCanceled = false;
                translateSDK(filePath, callBack);
            } else if (action == 2) {
                // Set before stopping, so that the end is reported as synthesisCanceled instead of
                // translatorStopped.
                isCanceled = true;
                stopTranslation();
            }
        }
    }

    /**
     * Chooses the path by the text after the last dot, lowercased: "talk.WAV" gives "wav" and goes
     * straight to recognition with onStart(2), while "talk.mp3" gives "mp3" and is converted first
     * with onStart(1). A path with no dot produces no callback at all.
     */
    private void translateSDK(String filePath, TranslatorCallBack callBack) {
        // 转码
        if (filePath.indexOf(".") > -1) {
            String[] pathParts = filePath.split("\\.");
            String extension = (pathParts[pathParts.length - 1]).toLowerCase();
            if (extension.equals("wav")) {
                callBack.onStart(2);
                translateMain(filePath);
            } else {
                File file = new File(filePath);
                IConvertCallback callback = new IConvertCallback() {
                    @Override
                    public void onProgress(int progress, long duration) {
                        callBack.onProgress(progress, duration);
                    }

                    @Override
                    public void onSuccess(File convertedFile, int fftLength) {
                        callBack.converSuccess();
                        // Remembered so the converted file is deleted when the session stops or
                        // the job is canceled during conversion.
                        wavFilePath = convertedFile.getPath();
                        // A cancel during the conversion ends the job here, with no recognition.
                        if (isCanceled) {
                            deleteWavFile();
                            reportStopped();
                            return;
                        }
                        translateMain(wavFilePath);
                    }

                    @Override
                    public void onFailure(Exception error) {
                        // A conversion failure is reported only as converFail; no recognition
                        // starts and no stop callback follows.
                        callBack.converFail();
                    }

                    @Override
                    public void onCancel() {
                        // A canceled conversion is reported the same way as a failed one.
                        callBack.converFail();
                    }
                };
                // Sent before convert() is called, so the listener learns the conversion mode
                // before it receives progress.
                callBack.onStart(1);
                audioconverter.with(context)
                        .setFile(file)
                        .setFormat(AudioFormat.WAV)
                        .setCallback(callback)
                        .convert();
            }
        }
    }

    private void translateMain(String filePath) {
        recognizerTxt(filePath);
    }

    /**
     * Runs on a new thread. It closes any SDK objects left from an earlier job, builds a
     * recognizer for the file, wires its events to the callback and the translation queue, then
     * blocks until the run is released and stops recognition.
     */
    private void recognizerTxt(String filePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (speechConfig != null) {
                    speechConfig.close();
                    speechConfig = null;
                }
                if (speechTranslationConfig != null) {
                    speechTranslationConfig.close();
                    speechTranslationConfig = null;
                }
                if (recognizer != null) {
                    recognizer.close();
                    recognizer = null;
                }
                if (translationRecognizer != null) {
                    translationRecognizer.close();
                    translationRecognizer = null;
                }
                // A fresh semaphore for each run, so a release left over from an earlier run
                // cannot end this one early.
                stopTranslationWithFileSemaphore = new Semaphore(0);

                // The config is for recognition only, in fromLanguage; translation is done
                // afterwards by Text2Text through the queue.
                speechConfig = SpeechConfig.fromSubscription("YOUR_SPEECH_SUBSCRIPTION_KEY", "chinaeast2");
                speechConfig.setSpeechRecognitionLanguage(fromLanguage);
                // The file input is closed at the end of this thread, after recognition has been
                // stopped.
                AudioConfig audioInput = AudioConfig.fromWavFileInput(filePath);
                recognizer = new SpeechRecognizer(speechConfig, audioInput);
                // Only differing languages start the translation polling; with equal codes the job
                // is recognition-only, and sessionStopped reports the end directly.
                if (!fromLanguage.equals(targetLanguage)) {
                    // Set before polling starts, so runTimer keeps rescheduling until
                    // sessionStopped or canceled clears it.
                    continuousListeningStarted = true;
                    // The first poll comes 2000 ms after this, then every 100 ms through runTimer,
                    // which reports the end of the job once the session has stopped and the queue
                    // is empty. The runnable runs on the looper of the thread that built this
                    // instance, not on this thread.
                    handler.postDelayed(runnable, 2000);
                }

                // recognizer signals that a partial recognition result is being
                // received.
                recognizer.recognizing.addEventListener((s, e) -> {
                    System.out.println("RECOGNIZING in : Text=" + e.getResult().getText());
                    // Partial text is passed with an empty target, since no translation exists
                    // yet.
                    callBack.translatoring(e.getResult().getText(), "");
                });

                // recognizer signals that a final recognition result is received.
                recognizer.recognized.addEventListener((s, e) -> {
                    // A final sentence is reported untranslated through translatored; its
                    // translation arrives later and separately through translatorTxt.
                    if (e.getResult().getReason() == ResultReason.RecognizedSpeech) {
                        System.out.println("RECOGNIZED: Text=" + e.getResult().getText());
                        if (!fromLanguage.equals(targetLanguage)) {
                            // 翻译
                            synchronized (qTranslator) {
                                // Locked because the runnable removes entries from this list on
                                // the handler's thread while this SDK callback adds them.
                                qTranslator.add(e.getResult().getText());
                            }
                        }
                        callBack.translatored(e.getResult().getText(), "");
                    } else if (e.getResult().getReason() == ResultReason.NoMatch) {
                        // A NoMatch result only shows a toast and reaches no callback method.
                        AppGlobal.getInstance().showToast(R.string.voice_nomath);
                        System.out.println("NOMATCH: Speech could not be recognized.");
                    }
                });

                // recognizer signals that the recognition has been canceled.
                recognizer.canceled.addEventListener((s, e) -> {
                    // Ends the wait of the recognition thread and lets runTimer finish; only an
                    // Error reason is reported as translatorFial.
                    stopTranslationWithFileSemaphore.release();
                    continuousListeningStarted = false;
                    System.out.println("CANCELED: Reason=" + e.getReason());

                    if (e.getReason() == CancellationReason.Error) {
                        System.out.println("CANCELED: ErrorCode=" + e.getErrorCode());
                        System.out.println("CANCELED: ErrorDetails=" + e.getErrorDetails());
                        System.out.println("CANCELED: Did you update the subscription info?");
                        callBack.translatorFial(e.getErrorDetails());
                        AppGlobal.getInstance().showToast(e.getErrorDetails());
                    }
                });

                // recognizer signals that the recognition session has started.
                recognizer.sessionStarted.addEventListener((s, e) -> {
                    System.out.println("\nSession started event.");
                    // No file is passed to translatorStarted for file input.
                    callBack.translatorStarted(null);
                    AppGlobal.getInstance().showToast(R.string.voice_start);
                });
                // recognizer signals that the recognition session has stopped.
                recognizer.sessionStopped.addEventListener((s, e) -> {
                    System.out.println("\nSession stopped event.");
                    System.out.println("\nStop translation.");
                    Log.e("Stop translation e", e.toString());
                    System.out.println("\nStop translation e");
                    // Clears the listening flag, so the next runTimer pass with an empty queue and
                    // no pending failure reports the end.
                    continuousListeningStarted = false;
                    deleteWavFile();
                    stopTranslationWithFileSemaphore.release();
                    // With differing languages runTimer reports it, after the last translation.
                    if (fromLanguage.equals(targetLanguage)) {
                        reportStopped();
                    }
                    AppGlobal.getInstance().showToast(R.string.voice_stop);
                });

                // Starts continuous recognition. Uses StopContinuousRecognitionAsync() to
                // stop recognition.
                try {
                    // A start failure is reported, and releases the wait below.
                    recognizer.startContinuousRecognitionAsync().get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    callBack.translatorFial(e.getMessage());
                    stopTranslationWithFileSemaphore.release();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Waits for completion.
                try {
                    // Blocks this thread until a session stop, a cancel event, a start failure or
                    // stopTranslation releases the semaphore.
                    stopTranslationWithFileSemaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Stops recognition.
                try {
                    // Reached after any release; stopping here also ends a session that is still
                    // running when the release came from elsewhere.
                    recognizer.stopContinuousRecognitionAsync().get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The file input is closed only after the stop call returns.
                audioInput.close();
            }
        }).start();
    }

    /**
     * Recognizes and translates in a single SDK TranslationRecognizer instead of using the queue,
     * reporting source and translated text together and the end directly from sessionStopped.
     */
    private void translationRecognizerTxt(String filePath, String fromLanguage, String targetLanguage, TranslatorCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (speechConfig != null) {
                    speechConfig.close();
                    speechConfig = null;
                }
                if (speechTranslationConfig != null) {
                    speechTranslationConfig.close();
                    speechTranslationConfig = null;
                }
                if (recognizer != null) {
                    recognizer.close();
                    recognizer = null;
                }
                if (translationRecognizer != null) {
                    translationRecognizer.close();
                    translationRecognizer = null;
                }
                stopTranslationWithFileSemaphore = new Semaphore(0);

                speechTranslationConfig = SpeechTranslationConfig.fromSubscription("YOUR_TRANSLATION_SUBSCRIPTION_KEY", "eastasia");
                speechTranslationConfig.setSpeechRecognitionLanguage(fromLanguage);
                // Only one target is added, so each translations map holds a single entry and the
                // joined text is that translation.
                speechTranslationConfig.addTargetLanguage(targetLanguage);
                AudioConfig audioInput = AudioConfig.fromWavFileInput(filePath);
                translationRecognizer = new TranslationRecognizer(speechTranslationConfig, audioInput);

                // recognizer signals that a partial recognition result is being
                // received.
                translationRecognizer.recognizing.addEventListener((s, e) -> {
                    // Joins every translation value with no separator, in the map's key order.
                    Map<String, String> map = e.getResult().getTranslations();
                    StringBuilder text = new StringBuilder();
                    for (String key : map.keySet()) {
                        text.append(map.get(key));
                    }
                    callBack.translatoring(e.getResult().getText(), text.toString());
                });

                // recognizer signals that a final recognition result is received.
                translationRecognizer.recognized.addEventListener((s, e) -> {
                    // Only TranslatedSpeech reaches the callback; RecognizedSpeech without a
                    // translation and NoMatch are just logged or shown as a toast.
                    if (e.getResult().getReason() == ResultReason.TranslatedSpeech) {
                        System.out.println("RECOGNIZED in : Text=" + e.getResult().getText());
                        Map<String, String> map = e.getResult().getTranslations();
                        StringBuilder text = new StringBuilder();
                        for (String key : map.keySet()) {
                            text.append(map.get(key));
                        }
                        callBack.translatored(e.getResult().getText(), text.toString());
                    }
                    if (e.getResult().getReason() == ResultReason.RecognizedSpeech) {
                        System.out.println("RECOGNIZED: Text=" + e.getResult().getText());
                        System.out.println("    Speech not translated.");
                    } else if (e.getResult().getReason() == ResultReason.NoMatch) {
                        System.out.println("NOMATCH: Speech could not be recognized.");
                        AppGlobal.getInstance().showToast(R.string.voice_nomath);
                    }
                });

                // recognizer signals that the recognition has been canceled.
                translationRecognizer.canceled.addEventListener((s, e) -> {
                    stopTranslationWithFileSemaphore.release();
                    System.out.println("CANCELED: Reason=" + e.getReason());

                    if (e.getReason() == CancellationReason.Error) {
                        System.out.println("CANCELED: ErrorCode=" + e.getErrorCode());
                        System.out.println("CANCELED: ErrorDetails=" + e.getErrorDetails());
                        System.out.println("CANCELED: Did you update the subscription info?");
                        AppGlobal.getInstance().showToast(e.getErrorDetails());
                        callBack.translatorFial(e.getErrorDetails());
                    }
                });

                // recognizer signals that the recognition session has started.
                translationRecognizer.sessionStarted.addEventListener((s, e) -> {
                    System.out.println("\nSession started event.");
                    callBack.translatorStarted(null);
                    AppGlobal.getInstance().showToast(R.string.voice_start);
                });

                // recognizer signals that the recognition session has stopped.
                translationRecognizer.sessionStopped.addEventListener((s, e) -> {
                    System.out.println("\nSession stopped event.");
                    System.out.println("\nStop translation.");
                    Log.e("Stop translation e", e.toString());
                    System.out.println("\nStop translation e");
                    deleteWavFile();
                    stopTranslationWithFileSemaphore.release();
                    // The end is reported here directly, because this path has no translation
                    // queue to drain.
                    if (isCanceled) {
                        callBack.synthesisCanceled("");
                    } else {
                        callBack.translatorStopped(true, null);
                    }
                    AppGlobal.getInstance().showToast(R.string.voice_stop);
                });

                // Starts continuous recognition. Uses StopContinuousRecognitionAsync() to
                // stop recognition.
                try {
                    translationRecognizer.startContinuousRecognitionAsync().get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Waits for completion.
                try {
                    stopTranslationWithFileSemaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Stops recognition.
                try {
                    translationRecognizer.stopContinuousRecognitionAsync().get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void stopTranslation() {
        // The polling runnable goes on until sessionStopped, so sentences recognized while the
        // session stops are still translated before the end is reported.
        // Releases the waiting recognition thread.
        if (stopTranslationWithFileSemaphore != null) {
            stopTranslationWithFileSemaphore.release();
        }
        // Only the plain recognizer is stopped here, and get() blocks the calling thread until the
        // stop completes.
        if (recognizer != null) {
            // Stops recognition.
            try {
                recognizer.stopContinuousRecognitionAsync().get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the converted WAV if a path is set and ignores any error. The path is not cleared,
     * so later calls find no file and skip the delete.
     */
    private void deleteWavFile() {
        if (!StringUtils.isEmpty(wavFilePath)) {
            try {
                File file = new File(wavFilePath);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * True from the start of a translating recognition until sessionStopped or canceled; while
     * true, runTimer keeps polling even with an empty queue.
     */
    private boolean continuousListeningStarted = false;
    /**
     * Recognized sentences waiting for translation, first in, first out; the SDK callback adds to
     * it and the runnable removes from it, both while holding its lock.
     */
    private List<String> qTranslator = new ArrayList();

    /**
     * Reschedules every 100 ms while sentences are queued, a failed text waits for its retry, or
     * listening is active. Otherwise it cancels any pending run and reports the end of the job.
     */
    private void runTimer() {
        if (qTranslator.size() > 0 || !StringUtils.isEmpty(translatorFail)) {
            handler.postDelayed(runnable, 100);
        } else {
            if (continuousListeningStarted) {
                handler.postDelayed(runnable, 100);
            } else {
                // Drops any run still posted before reporting the end. For example, with one
                // sentence queued after the session stops, the next run translates it, runTimer
                // then finds an empty queue and no failure, and lands here.
                handler.removeCallbacks(runnable);
                reportStopped();
            }
        }
    }

    /**
     * The end of a job: synthesisCanceled after a cancel, translatorStopped otherwise.
     */
    private void reportStopped() {
        if (isCanceled) {
            callBack.synthesisCanceled("");
        } else {
            callBack.translatorStopped(true, null);
        }
    }

    /**
     * Holds the text whose last translation failed; while it is non-empty the runnable retries it
     * before taking anything new from the queue.
     */
    String translatorFail = "";
    /**
     * Built with the looper of the thread that creates this instance, so getInstance must first be
     * called on a thread that has one.
     */
    Handler handler = new Handler();
    /**
     * Each run handles at most one text: the failed one first, otherwise the head of the queue. It
     * reschedules only after the translation callback arrives, so sentences are translated one at
     * a time and in order.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Logger.iTag(TAG, "qTranslator.size()=" + qTranslator.size());

            String txt = translatorFail;
            if (StringUtils.isEmpty(txt)) {
                synchronized (qTranslator) {
                    if (qTranslator.size() > 0) {
                        txt = qTranslator.get(0);
                        qTranslator.remove(0);
                    }
                }
            }

            if (!StringUtils.isEmpty(txt)) {
                String finalTxt = txt;
                Text2Text.getInstance().translate(fromLanguage, targetLanguage, txt, new TranslatorCallBack() {
                    @Override
                    public void text2TextCallback(String text) {
                        // An empty result or either listed code counts as a failure: the text is
                        // kept and retried on the next run, 100 ms later, with no retry count.
                        if (StringUtils.isEmpty(text) || text.equals("10000") || text.equals("20000")) {
                            translatorFail = finalTxt;
                            Logger.iTag(TAG, "翻译错误===" + translatorFail);
                        } else {
                            translatorFail = "";
                            if (callBack != null) {
                                // Only the translated text is forwarded here; the source sentence
                                // was already reported through translatored.
                                callBack.translatorTxt(text);
                            }
                        }
                        // 再次定时
                        runTimer();
                    }
                });
            } else {
                // 再次定时
                runTimer();
            }
        }
    };
}
