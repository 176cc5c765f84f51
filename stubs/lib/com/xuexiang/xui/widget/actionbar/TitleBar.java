/*
 * Stand-in for the XUI library (com.xuexiang.xui), which no package registry serves:
 * only the members the app calls, written from its callers.
 */
package com.xuexiang.xui.widget.actionbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A bar with a back button at the left and the title in the middle. */
public class TitleBar extends FrameLayout {
    private final TextView mLeftText;
    private final TextView mCenterText;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // XUI's TitleBar reads its own styled XML attributes; this stub reads only those a
        // FrameLayout takes and always starts with a ‹ back text and an empty title.
        mLeftText = new TextView(context);
        mLeftText.setText("\u2039");
        mLeftText.setTextSize(30);
        mLeftText.setTextColor(0xFF333333);
        mLeftText.setGravity(Gravity.CENTER);
        mLeftText.setMinWidth(dp(48));
        addView(mLeftText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
        mCenterText = new TextView(context);
        mCenterText.setTextSize(18);
        mCenterText.setTextColor(0xFF333333);
        mCenterText.setSingleLine();
        mCenterText.setEllipsize(TextUtils.TruncateAt.END);
        mCenterText.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        lp.leftMargin = lp.rightMargin = dp(56);
        addView(mCenterText, lp);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public TitleBar setLeftClickListener(OnClickListener listener) {
        mLeftText.setOnClickListener(listener);
        return this;
    }

    /** Paddings in dp. */
    public TitleBar setLeftTextPadding(int left, int right) {
        mLeftText.setPadding(dp(left), 0, dp(right), 0);
        return this;
    }

    public TitleBar setTitle(CharSequence title) {
        mCenterText.setText(title);
        return this;
    }
}
