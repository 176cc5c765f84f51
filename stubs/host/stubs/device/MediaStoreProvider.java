/*
 * Device stand-in: the media store of the phone, for the "media" authority. It lists the audio
 * and video files of one folder with the MediaStore columns the app reads, and lets
 * MediaMetadataRetriever (video thumbnails) read each listed video's size, duration and middle frame.
 */
package stubs.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;

public class MediaStoreProvider extends ContentProvider {
    static File folder;
    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "pcm", "m4a", "aac", "flac", "ogg", "amr");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "avi", "mov", "webm");

    @Override
    public boolean onCreate() {
        return true;
    }

    private static String ext(File f) {
        String n = f.getName();
        int dot = n.lastIndexOf('.');
        return dot < 0 ? "" : n.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** The files of the folder this uri lists (audio or video), sorted by name; ids are 1-based positions. */
    private static File[] list(Uri uri) {
        List<String> kinds = uri.getPath().contains("/video/") ? VIDEO : AUDIO;
        File[] all = folder == null ? null : folder.listFiles(f -> f.isFile() && kinds.contains(ext(f)));
        if (all == null) {
            return new File[0];
        }
        Arrays.sort(all);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // sortOrder is ignored, so rows always come sorted by file name, while the real media
        // store orders them by the given clause.
        File[] files = list(uri);
        String last = uri.getLastPathSegment();
        long only = last != null && last.matches("\\d+") ? Long.parseLong(last) : -1;
        if (projection == null) {
            projection = new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA};
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        // the one selection form the app uses: "column = ?"
        String column = selection == null ? null : selection.split("=")[0].trim();
        for (int i = 0; i < files.length; i++) {
            if (only >= 0 && only != i + 1 || column != null && !String.valueOf(value(column, i + 1, files[i])).equals(selectionArgs[0])) {
                continue;
            }
            File f = files[i];
            if (VIDEO.contains(ext(f))) {
                describeVideo(f);
            }
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                row[c] = value(projection[c], i + 1, f);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /**
     * The frame in the middle of the video (ffmpeg), as ThumbnailUtils asks MediaMetadataRetriever for it;
     * kept under the mini thumbnail size (512x384), which ThumbnailUtils then takes as it is.
     */
    private static void describeVideo(File f) {
        try {
            String path = f.getAbsolutePath();
            int ms = Device.durationMs(f);
            File png = File.createTempFile("frame", ".png");
            new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-ss", String.valueOf(ms / 2000.0), "-i", path, "-frames:v", "1",
                    "-vf", "scale=w=510:h=382:force_original_aspect_ratio=decrease", png.getPath()).start().waitFor();
            byte[] bytes = java.nio.file.Files.readAllBytes(png.toPath());
            Bitmap frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            png.delete();
            if (frame != null) {
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(frame.getWidth()));
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(frame.getHeight()));
                ShadowMediaMetadataRetriever.addFrame(path, ms * 1000L / 2, frame);
            }
        } catch (Exception e) {
            // no thumbnail: the list shows its placeholder
        }
    }

    private static Object value(String column, long id, File f) {
        String name = f.getName();
        switch (column) {
            case "_id":
                // Ids are positions in the sorted listing, so adding or removing a file shifts
                // them, whereas real media store ids stay fixed.
                return id;
            case "title":
                return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
            case "_display_name":
                return name;
            case "_data":
                return f.getAbsolutePath();
            case "duration":
                return Device.durationMs(f);
            case "_size":
                return f.length();
            case "date_added":
            case "date_modified":
                return f.lastModified() / 1000;
            case "mime_type":
                return (VIDEO.contains(ext(f)) ? "video/" : "audio/") + ext(f);
            case "year":
                // This is always 0, whatever the file's tags say.
                return 0;
            default:
                return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File[] files = list(uri);
        int id = Integer.parseInt(uri.getLastPathSegment());
        if (id < 1 || id > files.length) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(files[id - 1], ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert, delete and update change nothing: insert gives null and the other two give 0,
        // while the real media store writes rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
