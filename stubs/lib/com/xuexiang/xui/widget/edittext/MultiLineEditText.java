/*
 * Stand-in for the XUI library (com.xuexiang.xui), which no package registry serves:
 * only the members the app calls, written from its callers.
 */
package com.xuexiang.xui.widget.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

/** A multi-line input starting at the top; hint, lines and length come from the android: attributes. */
public class MultiLineEditText extends EditText {

    /**
     * A plain EditText here; XUI's version adds a character counter configured by mlet_
     * attributes.
     */
    public MultiLineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.TOP | Gravity.START);
    }

    public String getContentText() {
        return getText().toString();
    }

    public void setContentText(String text) {
        setText(text);
    }
}
