/*
 * Stand-in for XHttp2 (com.xuexiang.xhttp2), which no package registry serves:
 * written from the app's calls.
 */
package com.xuexiang.xhttp2.callback;

public abstract class SimpleCallBack<T> extends CallBack<T> {
}
