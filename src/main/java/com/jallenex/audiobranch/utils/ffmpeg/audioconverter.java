/*
 * Builder-style converter. The setters fill fields, then convert starts a thread that picks the
 * output file, runs ffmpeg and parses its log for duration and progress. Every event is posted
 * through a main-looper Handler, so setCallback must be called before convert. The duration field
 * holds one run's state, so one instance should run one conversion at a time.
 */
package com.jallenex.audiobranch.utils.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts an audio file to 16 kHz mono 16-bit audio (WAV by default) by running the ffmpeg
 * executable on a worker thread. Without setOutPath the output goes next to the input with the
 * format's extension, e.g. "/a/song.mp3" gives "/a/song.wav".
 */
public class audioconverter {
    /**
     * Matches ffmpeg's summary line. For example, "Duration: 00:03:25.50" gives the groups 00, 03
     * and 25.50.
     */
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    /**
     * Matches progress lines such as time=00:01:02.25.
     */
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private File file;
    private String outPath;
    private AudioFormat format = AudioFormat.WAV;
    private IConvertCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Input length in ms, taken from the first Duration line. While it is 0, progress stays at 0%.
     */
    private int duration;

    protected audioconverter() {
    }

    public static audioconverter with(Context context) {
        return new audioconverter();
    }

    public audioconverter setFile(File file) {
        this.file = file;
        return this;
    }

    public audioconverter setOutPath(String outPath) {
        this.outPath = outPath;
        return this;
    }

    public audioconverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public audioconverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Callbacks are posted to the main thread; ffmpeg ending by a signal (exit 255) is onCancel.
     */
    public void convert() {
        new Thread(() -> {
            try {
                // Output-path errors and ffmpeg failures both land in the general catch and become
                // onFailure.
                File out = exec(outFile());
                handler.post(() -> callback.onSuccess(out, duration));
            } catch (InterruptedException e) {
                // exec turns ffmpeg's exit code 255 into this exception, which is how a
                // cancellation reaches onCancel.
                handler.post(() -> callback.onCancel());
            } catch (Exception e) {
                handler.post(() -> callback.onFailure(e));
            }
        }).start();
    }

    private File outFile() throws IOException {
        // Checked before ffmpeg starts, so an unreadable or unset input fails at once with its own
        // message.
        if (file == null || !file.canRead()) {
            throw new IOException("Cannot read input file " + file);
        }
        if (outPath != null) {
            return new File(outPath);
        }
        String path = file.getPath();
        int dot = path.lastIndexOf('.');
        // The last path segment must contain a dot. For example, "/a.b/song" has its last dot
        // before the final slash and is rejected.
        if (dot <= path.lastIndexOf('/')) {
            throw new IOException("Input file has no extension: " + path);
        }
        // Keeps the dot and replaces only the extension, so /a/song.mp3 with FLAC gives
        // /a/song.flac.
        return new File(path.substring(0, dot + 1) + format.getFormat());
    }

    private File exec(File out) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        // -y overwrites an existing output, -nostdin stops ffmpeg from reading input, -vn drops
        // video, and -ar and -ac set 16 kHz mono. The executable is started by the bare name
        // ffmpeg.
        String[] args = {"ffmpeg", "-hide_banner", "-nostdin", "-y", "-i", file.getPath(), "-vn", "-ar", "16000", "-ac", "1"};
        for (String a : args) cmd.add(a);
        // Only WAV forces 16-bit little-endian PCM. Other formats leave the encoder choice to
        // ffmpeg.
        if (format == AudioFormat.WAV) {
            cmd.add("-acodec");
            cmd.add("pcm_s16le");
        }
        // The output path goes last, and ffmpeg picks the container from its extension.
        cmd.add(out.getPath());
        out.getAbsoluteFile().getParentFile().mkdirs();
        // stderr is merged into stdout so that one reader sees the whole log. Reading it to the
        // end keeps ffmpeg from blocking on a full pipe.
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Keeps the latest log line, which becomes the error detail if ffmpeg fails.
        String last = "";
        duration = 0;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                last = line;
                Matcher m = DURATION.matcher(line);
                // Only the first Duration match is kept, and later ones are ignored.
                if (duration == 0 && m.find()) {
                    duration = toMillis(m);
                }
                m = TIME.matcher(line);
                if (m.find()) {
                    long time = toMillis(m);
                    // Clamped at 100. For example, time 61500 ms of a 123000 ms input gives 50.
                    int percent = duration > 0 ? (int) Math.min(100, time * 100 / duration) : 0;
                    // percent and time are fresh locals on each line, so each posted event carries
                    // its own values.
                    handler.post(() -> callback.onProgress(percent, time));
                }
            }
        }
        // Waits only after the log has reached its end. Exit 0 without an output file still counts
        // as a failure.
        int code = process.waitFor();
        if (code == 255) {
            throw new InterruptedException("ffmpeg was interrupted");
        }
        if (code != 0 || !out.exists()) {
            throw new IOException("ffmpeg exited with " + code + ": " + last);
        }
        return out;
    }

    private static int toMillis(Matcher m) {
        // Hours and minutes are whole numbers and seconds may be fractional, so 00:03:25.50 gives
        // (0 + 180 + 25.5) × 1000 = 205500 ms. The int cast limits lengths to about 596 hours.
        return (int) ((Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                + Double.parseDouble(m.group(3))) * 1000);
    }
}
