/*
 * Listener base class with empty method bodies, so a caller overrides only the events it needs.
 * The translators call it to report recognized and translated text, file conversion progress,
 * start, end, cancel and errors.
 */
package com.jallenex.audiobranch.translate;

import com.jallenex.audiobranch.dao.TxtLanguage;

import java.io.File;
import java.util.List;

public class TranslatorCallBack {
    public void pic2TextCallback(String string) {
    }

    public void text2TextCallback(String string) {
    }

    /**
     * In AudioFile2Text, target is empty unless the SDK translated the text itself.
     */
    public void translatoring(String txt, String target) {
    }

    public void translatored(String txt, String target) {
    }

    public void translatorStopped(boolean isListenPause, File wavFile) {
    }

    public void translatorStarted(File wavFile) {
    }

    public void translatorTxt(String txt) {
    }

    /**
     * 开始语音合成
     */
    public void synthesising(String txt, long audioLength) {
    }

    public void synthesisSuccess() {
    }

    public void synthesisFail(String errMsg) {
    }

    public void synthesisRead(byte[] data, long size) {
    }

    public void converSuccess() {
    }

    public void converFail() {
    }

    public void translatorPause(boolean isListenPause) {
    }

    public void onProgress(int progress, long millis) {
    }

    public void onFftData(byte[] output) {
    }

    public void synthesisCanceled(String errorCode) {

    }

    public void translatorFial(String errorCode) {
    }

    public void text2TextLanguagesCallback(int langListType, List<TxtLanguage> langList) {
    }

    /**
     * AudioFile2Text sends mode 1 when a file is converted to WAV first and 2 when a WAV file is
     * recognized directly.
     */
    public void onStart(int mode) {
    }
}
