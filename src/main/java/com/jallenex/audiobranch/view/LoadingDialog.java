/*
 * Builds the whole dialog layout in the constructor: a vertical, centred LinearLayout on a rounded
 * white background, holding a ProgressBar above a message TextView. Callers change the message
 * later through updateMessage. isLoading only reports whether the dialog is showing. Neither back
 * presses nor outside touches dismiss it, so callers must dismiss it themselves.
 */
package com.jallenex.audiobranch.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Non-cancelable loading dialog: a spinner over a message, built in code.
 */
public class LoadingDialog extends Dialog {

    private final TextView mMessage;

    public LoadingDialog(Context context) {
        super(context);
        // Android requires requestWindowFeature before setContentView, otherwise it throws, so
        // this call stays ahead of the layout code.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // pad is 16 dp in pixels, for example 32 px at density 2. The sides use twice that, the
        // corner radius uses half, and the message gets half as top spacing.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad * 2, pad, pad * 2, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(pad / 2f);
        layout.setBackground(bg);
        layout.addView(new ProgressBar(context));
        mMessage = new TextView(context);
        mMessage.setPadding(0, pad / 2, 0, 0);
        layout.addView(mMessage);
        setContentView(layout);
        if (getWindow() != null) {
            // A transparent window background leaves only the rounded white drawable visible,
            // instead of the default dialog frame around it.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * resId must name a string resource, since TextView.setText(int) looks the text up in
     * resources.
     */
    public void updateMessage(int resId) {
        mMessage.setText(resId);
    }

    public void updateMessage(String message) {
        mMessage.setText(message);
    }

    public boolean isLoading() {
        return isShowing();
    }
}
