/*
 * Stand-in for XUpdate (com.xuexiang.xupdate), which no package registry serves:
 * written from the app's calls.
 */
package com.xuexiang.xupdate.entity;

public class UpdateError extends Exception {
    /** The version-check request failed (no answer or an HTTP error). */
    public static final int CHECK_FAILED = 4000;
    /** The answer could not be parsed. */
    public static final int CHECK_PARSE = 4001;
    /** The server knows no newer version. */
    public static final int CHECK_NO_NEW_VERSION = 4002;

    private final int code;

    public UpdateError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
