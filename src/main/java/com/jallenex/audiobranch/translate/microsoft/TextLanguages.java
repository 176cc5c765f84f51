/*
 * Supplies the languages available for text translation. They come from the local LitePal table
 * when it has rows; otherwise they are fetched from the service, which then fills the table.
 * Results go to text2TextLanguagesCallback with status 1 and the list, or with 0 and null when the
 * request fails. On both success paths the list is ordered with the row whose language equals
 * acceptLanguage first, then by id.
 */
package com.jallenex.audiobranch.translate.microsoft;

import android.os.Message;

import com.alibaba.fastjson.TypeReference;
import com.jallenex.audiobranch.core.http.ApiService;
import com.jallenex.audiobranch.core.http.HttpCallBack;
import com.jallenex.audiobranch.dao.TxtLanguage;
import com.jallenex.audiobranch.translate.TranslatorCallBack;
import com.jallenex.audiobranch.utils.Utils;
import com.xuexiang.xhttp2.model.HttpHeaders;
import com.xuexiang.xutil.common.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.litepal.LitePal;

/**
 * 获取文本翻译支持的语言
 */
public class TextLanguages {
    private static TextLanguages gInstance;
    private static String sendUrl = "https://api.cognitive.microsofttranslator.com/languages?api-version=3.0&scope=translation";

    public static TextLanguages getInstance() {
        if (gInstance == null) {
            gInstance = new TextLanguages();
        }
        return gInstance;
    }

    /**
     * 获取支持的语言
     *
     * @param acceptLanguage
     * @param callBack
     */
    public void getLanguages(String acceptLanguage, TranslatorCallBack callBack) {
        // The lower-cased device default is used when no acceptLanguage is given.
        String queryLang = Utils.getDefaultLanguageCode().toLowerCase();
        if (StringUtils.isEmpty(acceptLanguage)) {
            acceptLanguage = queryLang;
        }
        // 转义单引号，避免拼接进 SQL 排序语句时被注入
        acceptLanguage = acceptLanguage.replace("'", "''");
        // For example, with acceptLanguage "en", the CASE gives 0 to the "en" row and 100 to every
        // other row, so "en" comes first and the rest follow by id.
        List<TxtLanguage> languageList = LitePal.order("(CASE WHEN language='" + acceptLanguage + "' THEN 0 ELSE 100 END),id").find(TxtLanguage.class);
        // A non-empty table is returned without any request, so once stored, the list is not
        // refreshed here.
        if (languageList != null && languageList.size() > 0) {
            if (callBack != null) {
                callBack.text2TextLanguagesCallback(1, languageList);
            }
            return;
        }
        HttpHeaders headers = new HttpHeaders();
        // Sends the device default code as it is, not the acceptLanguage argument.
        headers.put("Accept-Language", Utils.getDefaultLanguageCode());
        String finalAcceptLanguage = acceptLanguage;
        ApiService.asyncGet(sendUrl, headers, null, new HttpCallBack() {
            @Override
            public void onResult(Message message) {
                if (message.what == 1) {
                    com.alibaba.fastjson.JSONObject responseJSON = com.alibaba.fastjson.JSON.parseObject(message.obj.toString());
                    List<TxtLanguage> resultList = new ArrayList<>();
                    // The "translation" object maps each language code to an entry that has a name
                    // and a native name.
                    Map<String, TextLanguagesResult> resultObject = com.alibaba.fastjson.JSON.parseObject(responseJSON.get("translation").toString(), new TypeReference<Map<String, TextLanguagesResult>>() {
                    });
                    if (resultObject != null) {
                        Set<String> keys = resultObject.keySet();
                        for (String key : keys) {
                            // Each code becomes one row holding the code, the name and the native
                            // name.
                            TxtLanguage language = new TxtLanguage(key, resultObject.get(key).getName(), resultObject.get(key).getNativeName());
                            resultList.add(language);
                        }
                    }
                    if (resultList.size() > 0) {
                        // Rows are saved only when at least one language was parsed.
                        LitePal.saveAll(resultList);
                    }
                    if (callBack != null) {
                        // The list is read back from the table, so this path uses the same
                        // ordering as the cached path.
                        List<TxtLanguage> languages = LitePal.order("(CASE WHEN language='" + finalAcceptLanguage + "' THEN 0 ELSE 100 END),id").find(TxtLanguage.class);
                        callBack.text2TextLanguagesCallback(1, languages);
                    }
                } else {
                    if (callBack != null) {
                        // A failed request reports status 0 with a null list, and nothing is
                        // stored.
                        callBack.text2TextLanguagesCallback(0, null);
                    }
                }
            }
        });

    }
}
