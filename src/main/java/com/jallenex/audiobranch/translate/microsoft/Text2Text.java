/*
 * Translates one text through the Translator REST endpoint and reports the outcome as a string
 * through text2TextCallback. The URL carries the target language and, when one is given, the
 * source language. A parameter map carries the key, the region, the JSON content type and, under
 * "data", a one-element array holding {"Text": text}; this map goes to ApiService.post. From the
 * response's first element, each translation's text is HTML-decoded and appended. A non-success
 * message gives "error", and a parse failure gives "exception".
 */
package com.jallenex.audiobranch.translate.microsoft;

import android.os.Build;
import android.os.Message;
import android.text.Html;

import com.jallenex.audiobranch.core.http.ApiService;
import com.jallenex.audiobranch.core.http.HttpCallBack;
import com.jallenex.audiobranch.translate.TranslatorCallBack;
import com.xuexiang.xutil.common.StringUtils;
import com.xuexiang.xutil.common.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Text2Text {
    private static String TAG = Text2Text.class.getSimpleName();
    private static String url = "https://api.translator.azure.cn/translate?api-version=3.0";
    private static Text2Text gInstance = null;

    public static Text2Text getInstance() {
        if (gInstance == null) {
            gInstance = new Text2Text();
        }
        return gInstance;
    }

    /**
     * 文本翻译
     *
     * @param fromLanguage
     * @param targetLanguage
     * @param text
     * @param callBack
     */
    public void translate(String fromLanguage, String targetLanguage, String text, TranslatorCallBack callBack) {
        // For example, target "en" and source "zh-Hans" give url + "&to=en&from=zh-Hans". An empty
        // source adds no from parameter.
        String requestUrl = url + "&to=" + targetLanguage;
        if (!StringUtils.isEmpty(fromLanguage)) {
            requestUrl = requestUrl + "&from=" + fromLanguage;
        }
        Map<String, Object> headParams = new HashMap<>();
        headParams.put("Ocp-Apim-Subscription-Key", "YOUR_TRANSLATOR_TEXT_SUBSCRIPTION_KEY");
        headParams.put("Ocp-Apim-Subscription-Region", "chinaeast2");
        headParams.put("Content-type", "application/json");
        JSONObject json = new JSONObject();
        try {
            json.put("Text", text);
            List<JSONObject> array = new ArrayList<>();
            array.add(json);
            // If put throws a JSONException it is ignored, and the map then has no "data" entry.
            headParams.put("data", array);//发送的数据
        } catch (JSONException e) {
        }
        ApiService.post(requestUrl, headParams, new HttpCallBack() {
            @Override
            public void onResult(Message message) {
                try {
                    String result = "";
                    // A what of 1 is the success case; any other value yields "error".
                    if (message.what == 1) {
                        com.alibaba.fastjson.JSONArray responseArray = com.alibaba.fastjson.JSON.parseArray(message.obj.toString());
                        // An empty array, or a first element without "translations", leaves the
                        // result as an empty string.
                        if (responseArray.size() > 0) {
                            com.alibaba.fastjson.JSONObject responseJSON = responseArray.getJSONObject(0);
                            if (responseJSON.containsKey("translations")) {
                                com.alibaba.fastjson.JSONArray translationsArray = responseJSON.getJSONArray("translations");
                                StringBuffer sb = new StringBuffer();
                                // When there are several translations, their texts are joined with
                                // no separator.
                                for (int i = 0; i < translationsArray.size(); i++) {
                                    String htmlText = translationsArray.getJSONObject(i).getString("text");
                                    // The returned text may contain HTML entities; fromHtml
                                    // decodes them, e.g. "Hello &amp; bye" becomes "Hello & bye".
                                    sb.append(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY).toString() : Html.fromHtml(htmlText).toString());
                                }
                                result = sb.toString();
                            }
                        }
                    } else {
                        result = "error";
                    }
                    if (callBack != null) {
                        callBack.text2TextCallback(result);
                    }
                } catch (Exception ex) {
                    // Any failure while parsing logs the raw response and reports "exception".
                    Logger.eTag(TAG, message.obj.toString());
                    if (callBack != null) {
                        callBack.text2TextCallback("exception");
                    }
                }
            }
        });
    }

}
