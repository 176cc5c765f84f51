/*
 * Stand-in for the XUI library (com.xuexiang.xui), which no package registry serves:
 * only the members the app calls, written from its callers.
 */
package com.xuexiang.xui.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/** Disables the button and counts its text down once a second ("60s" ... "1s"), then restores it. */
public class CountDownButtonHelper {
    private final TextView mButton;
    private final CharSequence mText;
    private final int mSeconds;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mLeft;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mLeft <= 0) {
                mButton.setText(mText);
                mButton.setEnabled(true);
                return;
            }
            mButton.setText(mLeft + "s");
            mLeft--;
            mHandler.postDelayed(this, 1000);
        }
    };

    public CountDownButtonHelper(TextView button, int countDownSeconds) {
        mButton = button;
        mText = button.getText();
        mSeconds = countDownSeconds;
    }

    public void start() {
        mHandler.removeCallbacks(mTick);
        mButton.setEnabled(false);
        mLeft = mSeconds;
        mTick.run();
    }
}
