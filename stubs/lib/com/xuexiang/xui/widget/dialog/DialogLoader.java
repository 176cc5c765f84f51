/*
 * Stand-in for the XUI library (com.xuexiang.xui), which no package registry serves:
 * only the members the app calls, written from its callers.
 */
package com.xuexiang.xui.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.dialog.strategy.InputInfo;

/** Shows platform alert dialogs whose buttons call the given listeners (the dialog is the DialogInterface). */
public class DialogLoader {
    private static final DialogLoader INSTANCE = new DialogLoader();

    public static DialogLoader getInstance() {
        return INSTANCE;
    }

    public Dialog showTipDialog(Context context, String title, String content, String submitText) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(content)
                .setPositiveButton(submitText, null).show();
    }

    public Dialog showConfirmDialog(Context context, String content, String submitText, DialogInterface.OnClickListener submitListener,
                                    String cancelText, DialogInterface.OnClickListener cancelListener) {
        return new AlertDialog.Builder(context).setMessage(content)
                .setPositiveButton(submitText, submitListener)
                .setNegativeButton(cancelText, cancelListener).show();
    }

    /** The input callback gets the text when the submit button is pressed, just before submitListener. */
    public Dialog showInputDialog(Context context, int iconRes, String title, String content, InputInfo inputInfo,
                                  MaterialDialog.InputCallback inputCallback, String submitText, DialogInterface.OnClickListener submitListener,
                                  String cancelText, DialogInterface.OnClickListener cancelListener) {
        MaterialDialog dialog = new MaterialDialog(context, inputInfo);
        EditText input = dialog.getInputEditText();
        dialog.setIcon(iconRes);
        dialog.setTitle(title);
        dialog.setMessage(content);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, submitText, (d, which) -> {
            inputCallback.onInput(dialog, input.getText());
            submitListener.onClick(d, which);
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, cancelListener);
        dialog.show();
        if (!inputInfo.isAllowEmptyInput()) {
            Button submit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            submit.setEnabled(input.length() > 0);
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    submit.setEnabled(s.length() > 0);
                }
            });
        }
        return dialog;
    }
}
