/*
 * Stand-in for XHttp2 (com.xuexiang.xhttp2), which no package registry serves:
 * written from the app's calls.
 */
package com.xuexiang.xhttp2.exception;

public class ApiException extends Exception {
    private final int code;
    private final String detailMessage;

    public ApiException(int code, String message, String detailMessage) {
        super(message == null ? "" : message);
        this.code = code;
        this.detailMessage = detailMessage == null ? getMessage() : detailMessage;
    }

    /** The HTTP status, or -1 when no answer came (IO error). */
    public int getCode() {
        return code;
    }

    public String getDetailMessage() {
        return detailMessage;
    }
}
