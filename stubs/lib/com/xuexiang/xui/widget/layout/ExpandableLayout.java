/*
 * Stand-in for the XUI library (com.xuexiang.xui), which no package registry serves:
 * only the members the app calls, written from its callers.
 */
package com.xuexiang.xui.widget.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/**
 * A vertical layout that shows its children at a fraction of their height, animated between 0
 * (collapsed, gone) and 1 (expanded). Starts expanded when its el_expanded attribute is true.
 */
public class ExpandableLayout extends FrameLayout {
    public static final int COLLAPSED = 0;
    public static final int COLLAPSING = 1;
    public static final int EXPANDING = 2;
    public static final int EXPANDED = 3;

    private float mFraction;
    private int mState = COLLAPSED;
    private Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    private ValueAnimator mAnimator;
    private OnExpansionChangedListener mListener;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeName(i).endsWith("el_expanded") && attrs.getAttributeBooleanValue(i, false)) {
                mFraction = 1;
                mState = EXPANDED;
            }
        }
        setVisibility(mFraction == 0 ? GONE : VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * mFraction));
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setOnExpansionChangedListener(OnExpansionChangedListener listener) {
        mListener = listener;
    }

    public void expand() {
        setExpanded(true, true);
    }

    public void collapse() {
        setExpanded(false, true);
    }

    public void setExpanded(boolean expand, boolean animate) {
        if (expand == (mState == EXPANDING || mState == EXPANDED)) {
            return;
        }
        final float target = expand ? 1 : 0;
        final int end = expand ? EXPANDED : COLLAPSED;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (!animate) {
            setExpansion(target, end);
            return;
        }
        final int moving = expand ? EXPANDING : COLLAPSING;
        mAnimator = ValueAnimator.ofFloat(mFraction, target);
        mAnimator.setInterpolator(mInterpolator);
        // The duration is fixed at 300 ms in this stub; the library reads it from el_duration (300
        // by default) and also offers setDuration.
        mAnimator.setDuration(300);
        mAnimator.addUpdateListener(a -> setExpansion((Float) a.getAnimatedValue(), moving));
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCanceled) {
                    setExpansion(target, end);
                }
            }
        });
        setExpansion(mFraction, moving);
        mAnimator.start();
    }

    private void setExpansion(float fraction, int state) {
        mFraction = fraction;
        mState = state;
        setVisibility(state == COLLAPSED ? GONE : VISIBLE);
        requestLayout();
        if (mListener != null) {
            mListener.onExpansionChanged(fraction, state);
        }
    }

    public interface OnExpansionChangedListener {
        void onExpansionChanged(float expansionFraction, int state);
    }
}
