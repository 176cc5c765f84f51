/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech): the served SDK only
 * talks to the Azure service, which cannot be had here. Written from the app's calls.
 */
package com.microsoft.cognitiveservices.speech.audio;

public abstract class PullAudioInputStreamCallback {
    /** Fills dataBuffer with 16 kHz 16-bit mono PCM; returns the byte count, 0 at the end. */
    public abstract int read(byte[] dataBuffer);

    public abstract void close();
}
