/*
 * Stand-in for the XUI library (com.xuexiang.xui), which no package registry serves:
 * only the members the app calls, written from its callers.
 */
package com.xuexiang.xui.widget.dialog.strategy;

public class InputInfo {
    private final int mInputType;
    private final String mHint;
    private final String mPrefill;
    private final boolean mAllowEmptyInput;

    public InputInfo(int inputType, String hint, String prefill, boolean allowEmptyInput) {
        mInputType = inputType;
        mHint = hint;
        mPrefill = prefill;
        mAllowEmptyInput = allowEmptyInput;
    }

    public int getInputType() {
        return mInputType;
    }

    public String getHint() {
        return mHint;
    }

    public String getPrefill() {
        return mPrefill;
    }

    public boolean isAllowEmptyInput() {
        return mAllowEmptyInput;
    }
}
