/*
 * Stand-in for XHttp2 (com.xuexiang.xhttp2), which no package registry serves:
 * written from the app's calls.
 */
package com.xuexiang.xhttp2.callback;

import com.xuexiang.xhttp2.exception.ApiException;

/** Called on the request's background thread. */
public abstract class CallBack<T> {
    public abstract void onSuccess(T response);

    public abstract void onError(ApiException e);
}
