/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech): the served SDK only
 * talks to the Azure service, which cannot be had here. Written from the app's calls.
 */
package com.microsoft.cognitiveservices.speech.audio;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AudioConfig {
    private final String file;
    private final PullAudioInputStreamCallback stream;

    private AudioConfig(String file, PullAudioInputStreamCallback stream) {
        this.file = file;
        this.stream = stream;
    }

    public static AudioConfig fromWavFileInput(String fileName) {
        return new AudioConfig(fileName, null);
    }

    public static AudioConfig fromStreamInput(PullAudioInputStreamCallback callback) {
        return new AudioConfig(null, callback);
    }

    /** Nothing is held open here: each session opens and closes its own audio stream. */
    public void close() {
    }

    /**
     * The stand-in's own: the audio as PCM, the WAV file's data chunk or the callback's reads
     * (closing it leaves the callback to its owner).
     */
    public InputStream open() throws IOException {
        if (stream != null) {
            return new InputStream() {
                @Override
                public int read(byte[] b) {
                    return stream.read(b);
                }

                @Override
                public int read() {
                    throw new UnsupportedOperationException();
                }
            };
        }
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        byte[] id = new byte[4];
        in.skipBytes(12);
        while (true) {
            in.readFully(id);
            int size = Integer.reverseBytes(in.readInt());
            if (new String(id, "US-ASCII").equals("data")) {
                return in;
            }
            in.skipBytes(size + (size & 1));
        }
    }
}
