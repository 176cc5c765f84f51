/*
 * Stand-in for the XUI library (com.xuexiang.xui), which no package registry serves:
 * only the members the app calls, written from its callers.
 */
package com.xuexiang.xui.widget.dialog.materialdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.xuexiang.xui.widget.dialog.strategy.InputInfo;

/** An alert dialog holding one input field. */
public class MaterialDialog extends AlertDialog {
    private final EditText mInput;

    public MaterialDialog(Context context, InputInfo info) {
        super(context);
        mInput = new EditText(context);
        mInput.setInputType(info.getInputType());
        mInput.setHint(info.getHint());
        mInput.setText(info.getPrefill());
        mInput.setSelection(mInput.length());
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        setView(mInput, pad, 0, pad, 0);
    }

    public EditText getInputEditText() {
        return mInput;
    }

    public interface InputCallback {
        void onInput(@NonNull MaterialDialog dialog, CharSequence input);
    }
}
