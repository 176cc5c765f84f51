/*
 * Feeds microphone audio to the Speech SDK as a pull stream and copies every chunk to a PCM file.
 * The constructor opens the recorder at 16 kHz, 16-bit mono, opens the file and starts recording.
 * The SDK then calls read repeatedly, and close stops the recorder and the file output. One
 * instance serves one segment: after close the recorder is null.
 */
package com.jallenex.audiobranch.translate.microsoft;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import com.microsoft.cognitiveservices.speech.audio.PullAudioInputStreamCallback;
import com.jallenex.audiobranch.translate.TranslatorCallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MicrophoneStream extends PullAudioInputStreamCallback {
    private static final String TAG = MicrophoneStream.class.getSimpleName();
    private final com.microsoft.cognitiveservices.speech.audio.AudioStreamFormat format;
    private static final int SAMPLE_RATE = 16000;
    private FileOutputStream fos = null;
    private File tmpFile = null;
    private TranslatorCallBack callBack = null;

    /**
     * 录音文件存储位置
     */
    public MicrophoneStream(File pcmFile, TranslatorCallBack callBack) {
        // Must match the recorder settings in initMic, which are 16000 Hz, 16 bits and 1 channel,
        // or 32000 bytes per second.
        format = com.microsoft.cognitiveservices.speech.audio.AudioStreamFormat.getWaveFormatPCM(SAMPLE_RATE, (short) 16, (short) 1);
        // 语音输入，先存文件
        tmpFile = pcmFile;
        this.callBack = callBack;
        initMic();
    }

    public com.microsoft.cognitiveservices.speech.audio.AudioStreamFormat getFormat() {
        return this.format;
    }

    // Collects raw PCM audio data from microphone.
    @Override
    public int read(byte[] dataBuffer) {
        // Blocks until the recorder fills data. bytesRead is how many bytes of dataBuffer are valid,
        // and that count is returned to the SDK.
        int bytesRead = recorder.read(dataBuffer, 0, dataBuffer.length);
        try {
            // Only the bytesRead valid bytes are written, so the file holds the same audio the SDK
            // receives.
            fos.write(dataBuffer, 0, bytesRead);//保存本地文件
            fos.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (callBack != null) {
            // Receives the whole buffer, including any bytes beyond bytesRead.
            callBack.onFftData(dataBuffer);
        }
        return bytesRead;
    }

    @Override
    public void close() {
        // Closes this stream object.
        recorder.stop();
        // After release the recorder cannot record again; a new segment needs a new
        // MicrophoneStream.
        recorder.release();
        if (tmpFile != null) {
            // Only the reference is cleared; the file stays on disk so that it can be merged
            // later.
            tmpFile = null;
        }
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        recorder = null;
    }

    private void initMic() {
        // From Android M on, the builder picks the buffer size. Below M, the minimum buffer size
        // for this format is requested explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//安卓版本大于6.0
            AudioFormat format = new AudioFormat.Builder()
                    .setSampleRate(SAMPLE_RATE)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                    .build();
            recorder = new AudioRecord.Builder()
                    .setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION)//降噪源
                    .setAudioFormat(format)
                    .build();
        } else {
            int bufferSize = AudioRecord.getMinBufferSize(
                    SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);

            recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);//降噪
        }
        try {
            // FileOutputStream truncates any existing file at this path.
            fos = new FileOutputStream(tmpFile);//建立一个可存取字节的文件
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Recording starts here, inside the constructor, before the SDK reads anything.
        recorder.startRecording();
    }

    private AudioRecord recorder;
}
