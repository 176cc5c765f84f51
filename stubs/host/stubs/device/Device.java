/*
 * Device stand-in for Robolectric (the phone here): the parts of a phone that Robolectric leaves
 * empty. Microphone audio comes from a WAV file (ShadowAudioRecord source), a media store lists
 * the audio and video files of a folder (provider for the "media" authority), MediaPlayer learns
 * each file's duration from the file itself (ffprobe), and the app's permissions are granted.
 */
package stubs.device;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioRecord;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public final class Device {
    private Device() {
    }

    /** mediaDir: the folder the media store lists; micWav: 16 kHz mono 16-bit WAV the microphone hears (may be null). */
    public static void install(Application app, File mediaDir, File micWav) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            // Every permission the manifest requests is granted at once with no prompt, while a
            // real phone waits for the user's consent before granting dangerous permissions.
            Shadows.shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        MediaStoreProvider.folder = mediaDir;
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(durationMs(new File(path(ds))), 0));
        setMicrophone(micWav);
    }

    /** What each recorder made from now on hears: the WAV's samples in real time, then silence. */
    public static void setMicrophone(File wav) throws IOException {
        final byte[] pcm = wav == null ? new byte[0] : java.nio.file.Files.readAllBytes(wav.toPath());
        // Robolectric asks for the source on every read: one source per recorder keeps its position
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = Collections.synchronizedMap(new WeakHashMap<>());
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
            // Reading starts after the 44-byte canonical WAV header, which is never parsed. The
            // file's rate, channel count and sample format are not checked against what the
            // recorder asked for.
            private int pos = Math.min(44, pcm.length);
            private final long start = System.nanoTime();
            private long served;

            private int next(byte[] out, int off, int size) {
                // pace to 16 kHz 16-bit mono, as a real microphone delivers it
                long due = served * 1_000_000_000L / 32000 - (System.nanoTime() - start);
                // The wait happens even when isBlocking is false, unlike a real non-blocking read,
                // which returns at once with whatever is available.
                if (due > 0) {
                    try {
                        TimeUnit.NANOSECONDS.sleep(due);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                size &= ~1;
                for (int i = 0; i < size; i++) {
                    out[off + i] = pos < pcm.length ? pcm[pos++] : 0;
                }
                served += size;
                return size;
            }

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                return next(audioData, offsetInBytes, sizeInBytes);
            }

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                byte[] b = new byte[sizeInShorts * 2];
                next(b, 0, b.length);
                for (int i = 0; i < sizeInShorts; i++) {
                    audioData[offsetInShorts + i] = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
                }
                return sizeInShorts;
            }

            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                byte[] b = new byte[sizeInBytes];
                int n = next(b, 0, b.length);
                buffer.put(b, 0, n);
                return n;
            }
        }));
    }

    /** The path a DataSource was made from (it has no getter and no toString). */
    private static String path(DataSource ds) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return (String) f.get(ds);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Duration of a media file in ms, read by ffprobe (0 when it can't be read). */
    static int durationMs(File file) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", file.getAbsolutePath()).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes()).trim();
            p.waitFor();
            return (int) Math.round(Double.parseDouble(out) * 1000);
        } catch (Exception e) {
            // A file that ffprobe cannot read gets duration 0 here, whereas a real MediaPlayer
            // fails to prepare such a source.
            return 0;
        }
    }
}
