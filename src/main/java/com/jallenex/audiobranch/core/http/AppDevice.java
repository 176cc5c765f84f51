/*
 * Supplies device-side values for the HTTP layer: the app version name, cached in
 * Constants.version, and the user's audio language choices. Language choices live in two places.
 * Shared preferences hold a comma-separated list, which getAudiolanguage reads back. A LitePal
 * table holds VoiceLanguage rows, whose sort column setAudiolanguage rewrites on a background
 * thread.
 */
package com.jallenex.audiobranch.core.http;

import android.content.ContentValues;
import android.text.TextUtils;

import com.jallenex.audiobranch.AppGlobal;
import com.jallenex.audiobranch.Constants;
import com.jallenex.audiobranch.dao.VoiceLanguage;
import com.jallenex.audiobranch.utils.SPUtils;
import com.xuexiang.xutil.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 设备信息
 *
 */

public class AppDevice {

    /**
     * Reads versionName from the package manager once and caches it. On any error it returns an
     * empty string and leaves the cache empty, so the next call tries again.
     */
    public static String getVersion() {
        try {
            if (TextUtils.isEmpty(Constants.version)) {
                return Constants.version = AppGlobal.getInstance().getPackageManager().getPackageInfo(AppGlobal.getInstance().getPackageName(), 0).versionName;
            } else {
                return Constants.version;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null, not an empty list, when nothing is stored; otherwise one entry per
     * comma-separated item, in stored order.
     */
    public static List<String> getAudiolanguage() {
        String languagelocal = SPUtils.get(AppGlobal.getInstance(), "SP_KEY_LanguageAudio", "").toString();
        if (!StringUtils.isEmpty(languagelocal)) {
            List<String> languageList = new ArrayList<String>();
            String languagesplit[] = languagelocal.split(",");
            for (String languagestr : languagesplit) {
                languageList.add(languagestr);
            }
            return languageList;
        }
        return null;
    }

    /**
     * Gives the chosen language the highest sort value, equal to the row count, and renumbers the
     * rest downward in their current sort order. With 4 rows the chosen row gets 4 and the others
     * 3, 2 and 1. An empty argument or an unknown language changes nothing.
     */
    public static void setAudiolanguage(String language) {
        if (!StringUtils.isEmpty(language)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    VoiceLanguage voiceLanguage = LitePal.where("language = ?", language).findFirst(VoiceLanguage.class);
                    if (voiceLanguage != null && voiceLanguage.getId() > 0) {
                        int count = LitePal.count(VoiceLanguage.class);
                        ContentValues selectedValues = new ContentValues();
                        selectedValues.put("sort", count);
                        LitePal.update(VoiceLanguage.class, selectedValues, voiceLanguage.getId());

                        List<VoiceLanguage> voiceList = LitePal.where("id!=?", String.valueOf(voiceLanguage.getId())).order("sort desc,id").find(VoiceLanguage.class);
                        if (voiceList != null && voiceList.size() > 0) {
                            for (int i = 1; i <= voiceList.size(); i++) {
                                ContentValues values = new ContentValues();
                                int sortIndex = count - i;
                                values.put("sort", sortIndex < 0 ? 0 : sortIndex);
                                LitePal.update(VoiceLanguage.class, values, voiceList.get(i - 1).getId());
                            }
                        }
                    }
                }
            }).start();
        }
    }
}
