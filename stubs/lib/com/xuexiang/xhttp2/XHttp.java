/*
 * Stand-in for XHttp2 (com.xuexiang.xhttp2), which no package registry serves:
 * written from the app's calls. Requests are real HTTP (see request.BaseRequest).
 */
package com.xuexiang.xhttp2;

import com.xuexiang.xhttp2.request.GetRequest;
import com.xuexiang.xhttp2.request.PostRequest;

public final class XHttp {
    private static String sBaseUrl = "";

    private XHttp() {
    }

    public static void setBaseUrl(String baseUrl) {
        sBaseUrl = baseUrl;
    }

    public static String getBaseUrl() {
        return sBaseUrl;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }
}
