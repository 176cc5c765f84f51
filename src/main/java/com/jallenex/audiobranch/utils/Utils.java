/*
 * Small helpers: a network check, input validators, time and size formatting, locale codes and
 * recording paths. Merged recordings get timestamped .wav names in a record directory, while
 * single segments get temporary .pcm files in the cache. mergePcmFiles joins segments in list
 * order with FileUtils.copy into one stream without a header.
 */
package com.jallenex.audiobranch.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

/**
 * 通用工具
 */
public class Utils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as disconnected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNumeric(String str) {
        // An optional minus, then digits only. A plus sign, decimals or blanks fail, but a digit
        // string too long for int still passes.
        return str != null && str.matches("-?\\d+");
    }

    /**
     * 手机号
     */
    public static boolean isMobile(String str) {
        // Eleven digits: a 1, then 3 to 9, then nine more digits.
        return str != null && str.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isEmail(String str) {
        // A local part of word characters, dots, plus or minus signs, then @ and at least two
        // dot-separated labels.
        return str != null && str.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    /**
     * 微信号：字母开头，6-20 位字母、数字、下划线或减号
     */
    public static boolean isWeixin(String str) {
        return str != null && str.matches("^[a-zA-Z][a-zA-Z0-9_-]{5,19}$");
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 10 dp at density 2.75 gives 27.5 + 0.5, which is 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 秒 -> HH:mm:ss
     */
    public static String formatSecond(long second) {
        // Hours are not wrapped, so 90061 s gives 25:01:01.
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", second / 3600, second / 60 % 60, second % 60);
    }

    /**
     * 秒 -> mm:ss
     */
    public static String formatSecond2(long second) {
        // Minutes are not wrapped at 60, so 3725 s gives 62:05.
        return String.format(Locale.getDefault(), "%02d:%02d", second / 60, second % 60);
    }

    /**
     * 文件大小 -> 如 1.5MB
     */
    public static String getFileLengthPeriod(long length) {
        // i starts at -1, so the first division selects KB. For example, 1572864 bytes becomes
        // 1536 KB and then 1.5 MB. The loop stops at GB, so larger sizes print as thousands of GB,
        // and the default locale decides the decimal separator.
        if (length < 1024) {
            return length + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = length;
        int i = -1;
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return String.format(Locale.getDefault(), "%.1f%s", size, units[i]);
    }

    /**
     * 系统语种代码，如 zh-CN、en-US（与 VoiceLanguage.language 对应）
     */
    public static String getDefaultLanguageCode() {
        Locale locale = Locale.getDefault();
        // A locale without a country gives only the language, for example en instead of en-US.
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * 文本翻译用的系统语种，如 en、zh-Hans
     */
    public static String getSystemLanguage() {
        Locale locale = Locale.getDefault();
        if ("zh".equals(locale.getLanguage())) {
            // Chinese maps to Traditional for TW and HK and to Simplified for any other region,
            // including no region.
            return "TW".equals(locale.getCountry()) || "HK".equals(locale.getCountry()) ? "zh-Hant" : "zh-Hans";
        }
        return locale.getLanguage();
    }

    /**
     * 语种代码的显示名称，如 en-US -> English (United States)
     */
    public static String getLanguageName(String code) {
        if (code == null || code.isEmpty()) {
            return "";
        }
        // The name is localized to the current default locale, so the same code reads differently
        // after a language switch.
        return Locale.forLanguageTag(code).getDisplayName(Locale.getDefault());
    }

    /**
     * 录音目录，与导入文件同一目录（BaseFragment.clearInvalidAudio 清理的目录）
     */
    private static String getRecordDir(Context context) {
        // From Android Q the app's own documents directory is used, and earlier versions use the
        // shared storage root. mkdirs runs on every call and its result is ignored, so an existing
        // directory is fine.
        String root = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()
                : Environment.getExternalStorageDirectory().getAbsolutePath();
        File dir = new File(root + "/Record/jallenexAudio/");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /**
     * 合并后的录音文件路径（.wav）
     */
    public static String getFilePath(Context context) {
        // The millisecond timestamp keeps names distinct unless two calls fall in the same
        // millisecond.
        return getRecordDir(context) + "rec_" + System.currentTimeMillis() + ".wav";
    }

    /**
     * 单段录音的临时 PCM 文件路径
     */
    public static String getTempFilePath(Context context) {
        File dir = new File(context.getCacheDir(), "pcm");
        dir.mkdirs();
        // nanoTime serves only to make names unique. It is not a clock time.
        return new File(dir, "tmp_" + System.nanoTime() + ".pcm").getAbsolutePath();
    }

    /**
     * 按顺序拼接 PCM 文件
     */
    public static boolean mergePcmFiles(File out, List<File> files) {
        // An empty or null list returns false without creating or truncating out.
        if (files == null || files.isEmpty()) {
            return false;
        }
        out.getParentFile().mkdirs();
        // out is truncated first. A failure on any segment returns false and leaves whatever was
        // already written.
        try (OutputStream os = new FileOutputStream(out)) {
            for (File f : files) {
                try (InputStream is = new FileInputStream(f)) {
                    FileUtils.copy(is, os);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
