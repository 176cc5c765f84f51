/*
 * File helpers: a WAV header for raw PCM, stream and file copies, UTF-8 text reading and writing,
 * and turning a file or content Uri into a readable path. copy is the shared byte pump and is also
 * used by Utils.mergePcmFiles. Errors are printed and then reported as false, null or an empty
 * string rather than thrown.
 */
package com.jallenex.audiobranch.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 把 PCM 文件（16kHz 单声道 16 位）原地加上 44 字节 WAV 头
     */
    public static boolean makeWav(File pcm) {
        // The format is fixed, and the header only describes the data. The PCM bytes are copied
        // unchanged.
        int sampleRate = 16000, channels = 1, bits = 16;
        File tmp = new File(pcm.getAbsolutePath() + ".tmp");
        // The length is read before anything is written. With this format one second is 16000 × 1
        // × 16 / 8 = 32000 bytes, which is also byteRate.
        long dataLen = pcm.length();
        try (InputStream is = new FileInputStream(pcm); OutputStream os = new FileOutputStream(tmp)) {
            int byteRate = sampleRate * channels * bits / 8;
            byte[] header = new byte[44];
            writeStr(header, 0, "RIFF");
            // The RIFF size counts everything after this field: 36 more header bytes plus the
            // data. A 32000-byte PCM file gives 32036.
            writeInt(header, 4, (int) (dataLen + 36));
            writeStr(header, 8, "WAVEfmt ");
            // A fmt chunk size of 16 goes together with the format tag written next.
            writeInt(header, 16, 16);
            writeShort(header, 20, 1);// PCM
            writeShort(header, 22, channels);
            writeInt(header, 24, sampleRate);
            writeInt(header, 28, byteRate);
            // Block align is the bytes per sample frame: 1 × 16 / 8 = 2.
            writeShort(header, 32, channels * bits / 8);
            writeShort(header, 34, bits);
            writeStr(header, 36, "data");
            writeInt(header, 40, (int) dataLen);
            os.write(header);
            copy(is, os);
        } catch (IOException e) {
            e.printStackTrace();
            // The partial temp file is removed, and the original PCM is left as it was.
            tmp.delete();
            return false;
        }
        // Both the delete and the rename must succeed. When the delete fails, false is returned
        // and the .tmp file stays next to the PCM.
        return pcm.delete() && tmp.renameTo(pcm);
    }

    /**
     * Each char is narrowed to one byte, so only ASCII tags come out as written.
     */
    private static void writeStr(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    /**
     * Little-endian, lowest byte first. For example, 32036 (0x7D24) becomes 24 7D 00 00.
     */
    private static void writeInt(byte[] b, int off, int v) {
        for (int i = 0; i < 4; i++) {
            b[off + i] = (byte) (v >> (8 * i));
        }
    }

    /**
     * Low byte, then high byte, so 16 becomes 10 00.
     */
    private static void writeShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    /**
     * Reads 8 KB blocks until read returns -1. The streams are not closed here because the callers
     * own them.
     */
    static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = is.read(buffer)) > 0) {
            os.write(buffer, 0, len);
        }
    }

    /**
     * Creates missing parent directories and overwrites the target. Returns false on any I/O
     * error.
     */
    public static boolean copyFile(String from, String to) {
        File target = new File(to);
        target.getParentFile().mkdirs();
        try (InputStream is = new FileInputStream(from); OutputStream os = new FileOutputStream(target)) {
            copy(is, os);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 覆盖写入文本文件
     */
    public static void writeTxtToFile(String content, String path) {
        // Errors are only printed, so the caller cannot tell whether the write happened.
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            os.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file into memory as UTF-8. A missing or unreadable file yields "", just like
     * an empty file.
     */
    public static String getFileContent(String path) {
        try (InputStream is = new FileInputStream(path)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            copy(is, bos);
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Uri 转文件路径：file:// 直接取路径；content:// 先查 _data 列（含媒体库/外部存储文档），
     * 查不到时复制到缓存目录
     */
    public static String getPath(Context context, Uri uri) {
        // null for a null Uri or for any scheme other than file or content. For file, the Uri's
        // path is returned without checking that the file exists.
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A document id has the form type:rest, for example primary:Music/a.mp3 or audio:42.
            // split[0] picks the volume or media type, and split[1] is the relative path or the
            // row id.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            String authority = uri.getAuthority();
            // Only the primary external volume is mapped directly. Other volumes and other
            // providers leave path null and are copied.
            if ("com.android.externalstorage.documents".equals(authority) && split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                path = Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                // Anything other than video or image is looked up in the audio table.
                Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                path = getDataColumn(context, ContentUris.withAppendedId(contentUri, Long.parseLong(split[1])));
            }
        } else {
            // A non-document content Uri is queried directly for its _data column.
            path = getDataColumn(context, uri);
        }
        // A path is used only if that file really exists. Otherwise the content is copied into the
        // cache and the copy's path is returned.
        if (path != null && new File(path).exists()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    /**
     * Returns the first row's _data value. It returns null when there is no row, the column is
     * missing or the query throws.
     */
    private static String getDataColumn(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        // Falls back to a time-stamped name when the provider gives no display name. A later copy
        // with the same display name overwrites the earlier cache file.
        String name = "file_" + System.currentTimeMillis();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File target = new File(context.getCacheDir(), name);
        try (InputStream is = context.getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(target)) {
            // The provider may return no stream, and then null is returned.
            if (is == null) {
                return null;
            }
            copy(is, os);
            return target.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
