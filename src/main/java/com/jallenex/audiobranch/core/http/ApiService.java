/*
 * Builds signed request headers, sends GET and POST calls through XHttp, and turns each response
 * into an android.os.Message with what 1 for success or 0 for failure. That Message is delivered
 * to an HttpCallBack on the UI thread. request() is the main entry: it resolves the URL, asks
 * setHeader for headers whose sign field is an MD5 over sorted header and query values, then hands
 * off to asyncPost or asyncGet. When the connection ends early, retrySign re-signs the request and
 * it is sent once more. getBaseConfig and updateVipmm build on request to refresh Constants.config
 * and Constants.loginUser, writing the user under lockuser; the remaining methods keep a counter
 * in SPUtils and report analytics events.
 */
package com.jallenex.audiobranch.core.http;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.jallenex.audiobranch.AppGlobal;
import com.jallenex.audiobranch.Constants;
import com.jallenex.audiobranch.adapter.entity.ConfigModle;
import com.jallenex.audiobranch.adapter.entity.UserInfo;
import com.jallenex.audiobranch.utils.MD5;
import com.jallenex.audiobranch.utils.SPUtils;
import com.jallenex.audiobranch.utils.Utils;
import com.jallenex.audiobranch.utils.sdkinit.UMengInit;
import com.umeng.analytics.MobclickAgent;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xhttp2.model.HttpHeaders;
import com.xuexiang.xhttp2.request.GetRequest;
import com.xuexiang.xhttp2.request.PostRequest;
import com.xuexiang.xutil.XUtil;
import com.xuexiang.xutil.common.StringUtils;
import com.xuexiang.xutil.common.logger.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiService {

    private static final String TAG = "ApiService";

    /**
     * Monitor held by getBaseConfig and updateVipmm while they replace Constants.loginUser.
     */
    public static Object lockuser = new Object();

    /**
     * Builds the plain text that is hashed into the sign header. Keys are sorted ascending by the
     * TreeMap, empty values and the key sign are dropped, each pair is written as k=v&, and
     * key=<key> is appended last. For example {version:1.0, time:123, idfa:""} with key K gives
     * time=123&version=1.0&key=K.
     */
    private static String mapToSignString(Map<String, String> sortedParams, String key) {
        SortedMap<String, String> filteredParams = new TreeMap<>();

        for (String k : sortedParams.keySet()) {
            // Empty and null values are filtered out first, so a field left empty, such as idfa,
            // never enters the signed text.
            if (!TextUtils.isEmpty(sortedParams.get(k))) {
                filteredParams.put(k, sortedParams.get(k));
            }
        }

        StringBuffer content = new StringBuffer();
        for (String s : filteredParams.keySet()) {
            if (filteredParams.get(s) != null) {
                String val = String.valueOf(filteredParams.get(s));
                // A value spelled null as text is also skipped, and a query parameter named sign
                // is excluded so that a sign already in the URL is not signed over.
                if (!val.equals("") && !val.equals("null")) {
                    if (!s.equals("sign")) {
                        content.append(s + "=" + val + "&");
                    }
                }
            }
        }
        // The key always closes the string, even when every field was filtered out, which then
        // gives just key=<key>.
        content.append("key=" + key);
        return content.toString();
    }

    /**
     * Splits the raw query after the first ? into name/value pairs without URL decoding, and
     * returns null when there is no query. For a=1&b&c= it yields a=1 and c with an empty value,
     * skipping b because it has no =. For a=x=y only x is kept, and a repeated name keeps its last
     * value.
     */
    private static Map<String, String> getUrlkey(String url) {
        String[] urlsp = url.split("\\?");
        if (urlsp.length > 1) {
            String[] splist = urlsp[1].split("\\&");
            Map<String, String> signParams = new HashMap<>();
            for (String skey : splist) {
                if (skey.indexOf("=") >= 0) {
                    String[] keys = skey.split("\\=");
                    signParams.put(keys[0], keys.length > 1 ? keys[1] : "");
                }
            }
            return signParams;
        }
        return null;
    }


    public interface UserCallback {
        void onCallback(int state);
    }

    /**
     * Receives message.what from the response (1 success, 0 failure) and the user parsed from it,
     * or null when none was built.
     */
    public interface HttpUserCallback {
        void onCallback(int state, UserInfo user);
    }


    /**
     * Plain GET with no headers and no query parameters; the response still goes through the
     * success/failure parsing in asyncGet.
     */
    public static void get(String url, final HttpCallBack callBack) {
        asyncGet(url, null, null, callBack);
    }

    /**
     * Every entry of map becomes a request header, not a query parameter. Nothing here adds the
     * signed fields, so the request carries a sign only if the caller put one in map.
     */
    public static void get(String url, Map<String, String> map, final HttpCallBack callBack) {
        HttpHeaders httpHeaders = new HttpHeaders();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            httpHeaders.put(entry.getKey(), entry.getValue());
        }
        asyncGet(url, httpHeaders, null, callBack);
    }

    /**
     * Every entry except data becomes a header via toString. The data entry, expected to be a
     * List, is sent as the JSON body in the List's own string form; a value of any other type
     * fails the cast and sends an empty body.
     */
    public static void post(String url, Map<String, Object> map, final HttpCallBack callBack) {
        HttpHeaders httpHeaders = new HttpHeaders();
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            if (!((String) entry.getKey()).equals("data")) {
                httpHeaders.put((String) entry.getKey(), entry.getValue().toString());
            }
        }

        String json = "";
        if (map.containsKey("data")) {
            try {
                json = ((List) map.get("data")).toString();
            } catch (Exception e) {
                json = "";
            }
        }
        asyncPost(url, httpHeaders, json, callBack);
    }


    /**
     * Assembles the full header map for one request and signs it. The URL is read only for its
     * query parameters, which join the signed fields.
     */
    public static Map<String, String> setHeader(String url, String oaid) {

        String osRelease = android.os.Build.VERSION.RELEASE;
        String brand = android.os.Build.BRAND;
        if (TextUtils.isEmpty(brand)) {
            brand = "";
        }
        // The model is shown with the brand in front unless it already contains it: brand samsung
        // with model SM-G991B gives samsung SM-G991B, while model samsung X is left as is.
        String phoneModel = android.os.Build.MODEL;
        if (brand != "" && !TextUtils.isEmpty(phoneModel)) {
            if (phoneModel.indexOf(brand) == -1) {
                phoneModel = brand + " " + phoneModel;
            }
        }

        String webagent = "";

        String sessionid = "";
        // The session id comes from the user JSON stored under SP_KEY_USER. No stored user,
        // unparseable JSON or a missing sessionid field all fall back to an empty value, which the
        // signing step then drops.
        String userStr = SPUtils.get(AppGlobal.getInstance(), "SP_KEY_USER", "").toString();
        if (!TextUtils.isEmpty(userStr)) {
            try {
                JSONObject userobj = new JSONObject(userStr);
                sessionid = userobj.getString("sessionid");
            } catch (JSONException e) {
                sessionid = "";
            }
        }
        String sign = "";
        Map<String, String> sortedParams = new HashMap<>();

        Map<String, String> headParams = new HashMap<>();
        headParams.put("content-type", "application/json; charset=utf-8");
        headParams.put("Accept", "application/json, text/plain, */*");
        headParams.put("Connection", "Close");
        headParams.put("Authorization", "xxxx");
        headParams.put("imei", "");
        headParams.put("imsi", "");
        headParams.put("version", AppDevice.getVersion());//版本号
        headParams.put("system", "android" + osRelease);
        headParams.put("model", phoneModel);
        headParams.put("channel", UMengInit.getChannel(AppGlobal.getInstance()));
        // The time is in milliseconds and is part of the signed text, so two calls made at
        // different moments get different signs.
        headParams.put("time", String.valueOf(System.currentTimeMillis()));//毫秒
        headParams.put("User-Agent", webagent);
        headParams.put("appid", "YOUR_APP_ID");
        headParams.put("oaid", oaid);

        // The signed set is sessionid, version, system, channel, idfa, imei and time. retrySign
        // rebuilds exactly this set from the headers, so a field added here must be added there
        // too or the re-signed request will differ.
        headParams.put("sessionid", sessionid);
        sortedParams.put("sessionid", headParams.get("sessionid"));
        sortedParams.put("version", headParams.get("version"));
        sortedParams.put("system", headParams.get("system"));
        sortedParams.put("channel", headParams.get("channel"));
        sortedParams.put("idfa", "");
        sortedParams.put("imei", headParams.get("imei"));
        sortedParams.put("time", headParams.get("time"));
        // Query values are put after the header fields, so a query parameter named time or version
        // replaces that value in the signed text while the header itself keeps its own.
        Map<String, String> urlkeys = getUrlkey(url);
        if (urlkeys != null) {
            for (Map.Entry<String, String> skeydata : urlkeys.entrySet()) {
                sortedParams.put(skeydata.getKey(), skeydata.getValue());
            }
        }

        // The sign header is the MD5 of the text built by mapToSignString with the fixed sign key.
        sign = mapToSignString(sortedParams, "YOUR_SIGN_KEY");
        sign = MD5.md5(sign);
        headParams.put("sign", sign);

        return headParams;
    }


    /**
     * Refreshes time and recomputes sign in place on the given headers, then returns that same
     * object. The url supplies the query parameters as in setHeader. Only its query part is read,
     * so the path-only URL passed to asyncPost or asyncGet signs the same as the full one.
     */
    public static HttpHeaders retrySign(HttpHeaders pheaders, String url) {
        // The repeated request therefore carries a different time and sign from the first attempt.
        pheaders.put("time", String.valueOf(System.currentTimeMillis()));
        String sign = "";
        Map<String, String> sortedParams = new HashMap<>();
        sortedParams.put("sessionid", pheaders.get("sessionid"));
        sortedParams.put("version", pheaders.get("version"));
        sortedParams.put("system", pheaders.get("system"));
        sortedParams.put("channel", pheaders.get("channel"));
        sortedParams.put("idfa", "");
        sortedParams.put("imei", pheaders.get("imei"));
        sortedParams.put("time", pheaders.get("time"));
        Map<String, String> urlkeys = getUrlkey(url);
        if (urlkeys != null) {
            for (Map.Entry<String, String> skeydata : urlkeys.entrySet()) {
                sortedParams.put(skeydata.getKey(), skeydata.getValue());
            }
        }

        sign = mapToSignString(sortedParams, "YOUR_SIGN_KEY");

        sign = MD5.md5(sign);
        pheaders.put("sign", sign);
        return pheaders;
    }

    /**
     * 异步POST请求
     *
     * @param httpHeaders
     * @param json
     * @param callBack
     */
    public static void asyncPost(final String url, final HttpHeaders httpHeaders, final String json, final HttpCallBack callBack) {
        // The public entry always allows one re-signed resend.
        asyncPost(url, httpHeaders, json, callBack, true);
    }

    /**
     * @param retry whether a connection that ends early is re-signed and sent once more
     */
    private static void asyncPost(final String url, final HttpHeaders httpHeaders, final String json, final HttpCallBack callBack, final boolean retry) {

        // The closure keeps the headers object, and onError may change it through retrySign before
        // resending.
        PostRequest postRequest = XHttp.post(url).retryCount(1).headers(httpHeaders).upJson(json).keepJson(true);
        postRequest.execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String response) {

                final Message message = Message.obtain();
                message.what = 0;
                message.obj = response;
                Logger.iTag(TAG, response);

                // Any URL with a scheme is treated as an outside endpoint: the raw body is passed
                // through with what 1 and no JSON parsing. Path-only URLs, which request produces
                // for API calls, get the envelope parsing below.
                if (url.indexOf("https://") >= 0 || url.indexOf("http://") >= 0) {
                    message.what = 1;
                } else {
                    try {
                        JSONObject jObject = new JSONObject(message.obj.toString());
                        // Success is code 0 or statusCode 20000, and then data, which must be a
                        // JSON object, becomes obj. Without data, a message field turns the result
                        // back into a failure carrying that text, and a msg field counts as
                        // success only when it equals success. With none of these, what stays 1
                        // and obj stays the raw body. Example: {"code":0,"msg":"done"} gives what
                        // 0 with obj done.
                        if ((jObject.has("code") && (jObject.getInt("code") == 0)) || (jObject.has("statusCode") && (jObject.getInt("statusCode") == 20000))) {
                            message.what = 1;
                            if (jObject.has("data")) {
                                message.obj = jObject.getJSONObject("data");
                            } else {
                                if (jObject.has("message")) {
                                    message.what = 0;
                                    message.obj = jObject.getString("message");
                                } else if (jObject.has("msg")) {
                                    message.obj = jObject.getString("msg");
                                    if (jObject.getString("msg").equals("success")) {
                                        message.what = 1;
                                    } else {
                                        message.what = 0;
                                    }
                                }
                            }
                        } else {
                            // On failure what stays 0, and obj takes message, else msg, else keeps
                            // the raw body.
                            if (jObject.has("message")) {
                                message.obj = jObject.getString("message");
                            } else if (jObject.has("msg")) {
                                message.obj = jObject.getString("msg");
                            }
                        }
                    } catch (JSONException e) {
                        message.what = 0;
                        message.obj = e.getMessage();
                    }
                }
                if (callBack != null) {
                    // The callback always runs on the UI thread, and any exception it throws is
                    // caught and logged here.
                    XUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callBack.onResult(message);
                            } catch (Exception ex) {
                                Logger.e(ex);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(ApiException e) {

                Logger.eTag(TAG, e);

                Logger.iTag(TAG, e.getDetailMessage());
                // Only the two early-end connection messages trigger a resend, and only when there
                // are headers to re-sign. The resend passes retry false, so a request is re-signed
                // at most once and a second such failure reaches the callback.
                if (retry && httpHeaders != null && (e.getDetailMessage().indexOf("unexpected end of stream on") >= 0 || e.getDetailMessage().indexOf("Unexpected status line") >= 0)) {
                    HttpHeaders resignedHeaders = retrySign(httpHeaders, url);
                    asyncPost(url, resignedHeaders, json, callBack, false);

                } else {
                    // Every other failure delivers what 0 with the exception's message on the UI
                    // thread.
                    final Message message = Message.obtain();
                    message.what = 0;
                    message.obj = e.getMessage();
                    if (callBack != null) {
                        Logger.iTag(TAG, e.getMessage());
                        XUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onResult(message);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 异步get请求
     *
     * @param url
     * @param httpHeaders
     * @param callBack
     */
    public static void asyncGet(final String url, final HttpHeaders httpHeaders, Map<String, Object> params, final HttpCallBack callBack) {
        // The public entry always allows one re-signed resend. params are not part of the signed
        // text, which reads only the query already present in url.
        asyncGet(url, httpHeaders, params, callBack, true);
    }

    /**
     * @param retry whether a connection that ends early is re-signed and sent once more
     */
    private static void asyncGet(final String url, final HttpHeaders httpHeaders, Map<String, Object> params, final HttpCallBack callBack, final boolean retry) {
        // Response handling matches asyncPost exactly, so any change to how responses are
        // classified must be made in both methods.
        GetRequest getRequest = XHttp.get(url).retryCount(1).headers(httpHeaders).params(params).keepJson(true);
        getRequest.execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                final Message message = Message.obtain();
                message.what = 0;
                message.obj = response;
                Logger.iTag(TAG, response);
                if (url.indexOf("https://") >= 0 || url.indexOf("http://") >= 0) {
                    message.what = 1;
                } else {
                    try {
                        JSONObject jObject = new JSONObject(message.obj.toString());
                        if ((jObject.has("code") && (jObject.getInt("code") == 0)) || (jObject.has("statusCode") && (jObject.getInt("statusCode") == 20000))) {
                            message.what = 1;
                            if (jObject.has("data")) {
                                message.obj = jObject.getJSONObject("data");
                            } else {
                                if (jObject.has("message")) {
                                    message.what = 0;
                                    message.obj = jObject.getString("message");
                                } else if (jObject.has("msg")) {
                                    message.obj = jObject.getString("msg");
                                    if (jObject.getString("msg").equals("success")) {
                                        message.what = 1;
                                    } else {
                                        message.what = 0;
                                    }
                                }
                            }
                        } else {
                            if (jObject.has("message")) {
                                message.obj = jObject.getString("message");
                            } else if (jObject.has("msg")) {
                                message.obj = jObject.getString("msg");
                            }
                        }
                    } catch (JSONException e) {
                        message.what = 0;
                        message.obj = e.getMessage();
                    }
                }
                if (callBack != null) {
                    XUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callBack.onResult(message);
                            } catch (Exception ex) {
                                Logger.e(ex);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(ApiException e) {

                Logger.eTag(TAG, e);

                Logger.iTag(TAG, e.getDetailMessage());
                // Same single resend as in asyncPost, reusing the original params.
                if (retry && httpHeaders != null && (e.getDetailMessage().indexOf("unexpected end of stream on") >= 0 || e.getDetailMessage().indexOf("Unexpected status line") >= 0)) {
                    HttpHeaders resignedHeaders = retrySign(httpHeaders, url);
                    asyncGet(url, resignedHeaders, params, callBack, false);
                } else {
                    final Message message = Message.obtain();
                    message.what = 0;
                    message.obj = e.getMessage();
                    if (callBack != null) {
                        Logger.iTag(TAG, e.getMessage());
                        XUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onResult(message);
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * Expects a map with url (required; a path or a full URL), an optional method (default post;
     * any other value sends a GET), an optional oaid and an optional data. data must be a
     * JSONObject and becomes the POST body.
     */
    public static void request(Map<String, Object> map, final HttpCallBack callBack) {
        String httpurl = map.get("url").toString();
        // A path-only URL gets the full API host prepended here, but that full form is used only
        // for signing.
        if (httpurl.indexOf("://") < 0) {
            httpurl = "http://api.service.example/jallenex-api" + httpurl;
        }
        String method = "post";
        if (map.containsKey("method")) {
            method = map.get("method").toString().toLowerCase();
        }

        String oaid = "";

        boolean hasOaid = map.containsKey("oaid");
        if (hasOaid) {
            oaid = map.get("oaid").toString();
        }
        Map<String, String> headers = setHeader(httpurl, oaid);

        HttpHeaders httpHeaders = new HttpHeaders();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            httpHeaders.put(entry.getKey(), entry.getValue());
        }
        String json = "";
        if (map.containsKey("data")) {
            json = ((JSONObject) map.get("data")).toString();
        }
        // A path such as /api/app/appGetConfig is sent as /jallenex-api/api/app/appGetConfig with
        // no host, which keeps asyncPost and asyncGet on their JSON parsing branch. Full URLs are
        // sent unchanged and come back as raw text.
        String url = map.get("url").toString().indexOf("://") < 0 ? "/jallenex-api" + map.get("url").toString() : httpurl;
        if (method.equals("post")) {
            asyncPost(url, httpHeaders, json, callBack);
        } else {
            // A GET adds no query parameters beyond those already in the URL.
            asyncGet(url, httpHeaders, null, callBack);
        }
    }


    /**
     * 获取基础配置（免费次数等）及用户信息
     *
     * @param type 1:获取配置，2：获取用户信息
     */
    public static void getBaseConfig(final int type) {
        // The request is itself asynchronous, so this thread only issues it; the result is applied
        // on the UI thread with no callback. Type 0 refreshes both config and user.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getBaseConfig(type, 0, null);
            }
        }).start();
    }

    /**
     * Fetches config and login state with a signed GET, and type picks what is applied: 1 config,
     * 2 user, 0 both. The callback, if given, gets message.what and the user built here. That user
     * is null for type 1, on failure, or when the server reports no login.
     */
    public static void getBaseConfig(final int type, final int loading, final HttpUserCallback baseConfigCallback) {
        Map params = new HashMap();
        params.put("loading", loading);
        params.put("isApp", true);
        params.put("url", "/api/app/appGetConfig");
        params.put("method", "get");
        request(params, new HttpCallBack() {
            @Override
            public void onResult(Message message) {
                UserInfo loginUser = null;
                if (message.what == 1) {
                    Logger.iTag(TAG, message.obj.toString());
                    JSONObject jObject = (JSONObject) message.obj;
                    try {
                        if (type == 1 || type == 0) {
                            // Config is replaced with a new ConfigModle on each call, so a field
                            // missing from the response is not carried over from the previous
                            // config.
                            Constants.config = new ConfigModle();
                            if (jObject.has("freeUserTimes")) {
                                Constants.config.setFreeUserTimes(jObject.getInt("freeUserTimes"));
                            }
                            if (jObject.has("updateUserTimes")) {
                                Constants.config.setUpdateUserTimes(jObject.getInt("updateUserTimes"));
                            }
                        }

                        if (type == 2 || type == 0) {
                            // isLogin is read without a has check, so a response lacking it throws
                            // into the catch and leaves Constants.loginUser untouched. Any value
                            // other than 1 logs the user out locally by deleting SP_KEY_USER, and
                            // loginUser stays null.
                            if (jObject.getInt("isLogin") != 1) {
                                SPUtils.remove(AppGlobal.getInstance(), "SP_KEY_USER");
                            } else {
                                loginUser = new UserInfo();
                                loginUser.setIsLogin(1);
                                if (jObject.has("id")) {
                                    loginUser.setId(jObject.getInt("id"));
                                }
                                if (jObject.has("mobile")) {
                                    loginUser.setMobile(jObject.getString("mobile"));
                                }
                                if (jObject.has("email")) {
                                    loginUser.setEmail(jObject.getString("email"));
                                }
                                if (jObject.has("nickName")) {
                                    loginUser.setNickName(jObject.getString("nickName"));
                                }
                                if (jObject.has("intro")) {
                                    loginUser.setIntro(jObject.getString("intro"));
                                }
                                if (jObject.has("vipTime")) {
                                    loginUser.setVipTime(jObject.getString("vipTime"));
                                }
                                if (jObject.has("vipIsValid")) {
                                    loginUser.setVipIsValid(jObject.getInt("vipIsValid"));
                                }
                                if (jObject.has("vipMM")) {
                                    // vipMM may arrive as a number or as text. A value that getInt
                                    // cannot read is read again as a string, and an empty string
                                    // leaves 0.
                                    int vipmm = 0;
                                    try {
                                        vipmm = jObject.getInt("vipMM");
                                    } catch (Exception e) {
                                        String vipmmStr = jObject.getString("vipMM");
                                        if (!StringUtils.isEmpty(vipmmStr)) {
                                            vipmm = Integer.valueOf(vipmmStr).intValue();
                                        }
                                    }
                                    loginUser.setVipMM(vipmm);
                                }
                                if (jObject.has("avatarUrl")) {
                                    loginUser.setAvatar(jObject.getString("avatarUrl"));
                                }
                            }
                            // For type 0 or 2 this also sets Constants.loginUser to null when the
                            // server reports no login.
                            synchronized (lockuser) {
                                Constants.loginUser = loginUser;
                            }
                        }
                    } catch (JSONException e) {
                        Logger.eTag(TAG, e);
                    }
                }
                // Called even on failure, with what 0 and a null user.
                if (baseConfigCallback != null) {
                    baseConfigCallback.onCallback(message.what, loginUser);
                }
            }
        });
    }


    /**
     * Posts {"vipmm": n} to the user data endpoint and, on success, replaces Constants.loginUser
     * with the user the server returns. When vipmm is 0 or negative nothing is sent and the
     * callback is never called.
     */
    public static void updateVipmm(int vipmm, final HttpUserCallback updateVipmmCallback) {
        if (vipmm > 0) {
            Map params = new HashMap();
            params.put("url", "/api/user/userData");
            try {
                JSONObject data = new JSONObject();
                data.put("vipmm", vipmm);
                params.put("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            request(params, new HttpCallBack() {
                @Override
                public void onResult(Message message) {
                    UserInfo loginUser = null;
                    if (message.what == 1) {
                        JSONObject jObject = (JSONObject) message.obj;
                        try {
                            loginUser = new UserInfo();
                            if (jObject.has("id")) {
                                loginUser.setId(jObject.getInt("id"));
                            }
                            if (jObject.has("mobile")) {
                                loginUser.setMobile(jObject.getString("mobile"));
                            }
                            if (jObject.has("email")) {
                                loginUser.setEmail(jObject.getString("email"));
                            }
                            if (jObject.has("nickName")) {
                                loginUser.setNickName(jObject.getString("nickName"));
                            }
                            if (jObject.has("intro")) {
                                loginUser.setIntro(jObject.getString("intro"));
                            }
                            if (jObject.has("vipTime")) {
                                loginUser.setVipTime(jObject.getString("vipTime"));
                            }
                            if (jObject.has("vipIsValid")) {
                                loginUser.setVipIsValid(jObject.getInt("vipIsValid"));
                            }
                            // This response uses the key vipMm, spelled differently from vipMM in
                            // getBaseConfig, and isLogin is not set on this user.
                            if (jObject.has("vipMm")) {
                                int vipmm = 0;
                                try {
                                    vipmm = jObject.getInt("vipMm");
                                } catch (Exception e) {
                                    String vipmmStr = jObject.getString("vipMm");
                                    if (!StringUtils.isEmpty(vipmmStr)) {
                                        vipmm = Integer.valueOf(vipmmStr).intValue();
                                    }
                                }
                                loginUser.setVipMM(vipmm);
                            }
                            if (jObject.has("avatarUrl")) {
                                loginUser.setAvatar(jObject.getString("avatarUrl"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A failed update leaves the logged-in user as it was.
                        synchronized (lockuser) {
                            Constants.loginUser = loginUser;
                        }
                    }
                    // Called for every response, success or not, so the callback must not be null.
                    updateVipmmCallback.onCallback(message.what, loginUser);
                }
            });
        }
    }

    /**
     * Adds vipmm to a running total stored under SP_KEY_USER_REDUCEVIPMM, and a stored value that
     * is not numeric restarts from 0. A stored 5 plus vipmm 3 stores 8.
     */
    public static void setreduceVipmm(int vipmm) {
        String vipmm_temp = SPUtils.get(AppGlobal.getInstance(), "SP_KEY_USER_REDUCEVIPMM", 0).toString();
        if (!Utils.isNumeric(vipmm_temp)) {
            vipmm_temp = "0";
        }
        int reducevipmm = Integer.valueOf(vipmm_temp);
        reducevipmm = reducevipmm + vipmm;
        SPUtils.put(AppGlobal.getInstance(), "SP_KEY_USER_REDUCEVIPMM", reducevipmm);
    }

    /**
     * Overwrites the running total with vipmm instead of adding to it, so passing 0 resets it.
     */
    public static void clearReduceVipmm(int vipmm) {
        SPUtils.put(AppGlobal.getInstance(), "SP_KEY_USER_REDUCEVIPMM", vipmm);
    }

    /**
     * Reports an analytics event with page_name, which falls back to SplashActivity when pageName
     * is null or empty. Any exception is logged, never thrown.
     */
    public static void UMEvent(Context context, String pageName, String eventId) {
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("page_name", StringUtils.isEmpty(pageName) ? "SplashActivity" : pageName);
            MobclickAgent.onEventObject(context, eventId, params);
        } catch (Exception e) {
            Logger.eTag(TAG, e);
        }
    }

    /**
     * Same as UMEvent but with a search_key parameter, sent as an empty string when searchKey is
     * null or empty.
     */
    public static void UMEventSearchKey(Context context, String searchKey, String eventId) {
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("search_key", StringUtils.isEmpty(searchKey) ? "" : searchKey);
            MobclickAgent.onEventObject(context, eventId, params);
        } catch (Exception e) {
            Logger.eTag(TAG, e);
        }
    }


}
