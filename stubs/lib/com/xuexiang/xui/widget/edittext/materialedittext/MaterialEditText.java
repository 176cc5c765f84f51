/*
 * Stand-in for the XUI library (com.xuexiang.xui), which no package registry serves:
 * only the members the app calls, written from its callers.
 */
package com.xuexiang.xui.widget.edittext.materialedittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An input validated against the pattern of its met_regexp attribute; met_errorMessage is shown
 * through setError when it does not match. Attributes are read by name, in any namespace.
 */
public class MaterialEditText extends EditText {
    private String mRegexp;
    private String mErrorMessage;

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            name = name.substring(name.lastIndexOf(':') + 1);
            if ("met_regexp".equals(name)) {
                mRegexp = value(attrs, i);
            } else if ("met_errorMessage".equals(name)) {
                mErrorMessage = value(attrs, i);
            }
        }
    }

    private String value(AttributeSet attrs, int index) {
        int resId = attrs.getAttributeResourceValue(index, 0);
        return resId != 0 ? getContext().getString(resId) : attrs.getAttributeValue(index);
    }

    /** True when the text matches the whole pattern (or there is none); otherwise shows the error. */
    public boolean validate() {
        boolean valid = mRegexp == null || getEditValue().matches(mRegexp);
        setError(valid ? null : mErrorMessage);
        return valid;
    }

    public String getEditValue() {
        return getText().toString();
    }
}
