/*
 * Stand-in for the AnyLayer library (per.goweii.anylayer), which no package registry serves:
 * only the members the app calls, written from its callers.
 */
package per.goweii.anylayer;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

/**
 * A dialog layer: the content view, centred unless its layout says otherwise, in a full-screen
 * overlay on the activity's decor view. A tap on the overlay outside the content or the back key
 * closes it when allowed.
 */
public class AnyLayer {
    private final Activity mActivity;
    private final FrameLayout mLayer;
    private View mContent;
    private IDataBinder mDataBinder;
    private boolean mCancelableOnTouchOutside = true;
    private boolean mCancelableOnClickKeyBack = true;

    private AnyLayer(Activity activity) {
        mActivity = activity;
        mLayer = new FrameLayout(activity) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
                    return super.dispatchKeyEvent(event);
                }
                if (mCancelableOnClickKeyBack && event.getAction() == KeyEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }
        };
        mLayer.setFocusable(true);
        mLayer.setFocusableInTouchMode(true);
        mLayer.setOnClickListener(v -> {
            if (mCancelableOnTouchOutside) {
                dismiss();
            }
        });
    }

    public static AnyLayer with(Activity activity) {
        return new AnyLayer(activity);
    }

    public AnyLayer contentView(int layoutId) {
        mContent = LayoutInflater.from(mActivity).inflate(layoutId, mLayer, false);
        // Taps on the content must not reach the overlay.
        mContent.setClickable(true);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContent.getLayoutParams();
        if (params.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            params.gravity = Gravity.CENTER;
        }
        mLayer.addView(mContent);
        return this;
    }

    public AnyLayer backgroundColorRes(int colorRes) {
        mLayer.setBackgroundColor(ContextCompat.getColor(mActivity, colorRes));
        return this;
    }

    public AnyLayer cancelableOnTouchOutside(boolean cancelable) {
        mCancelableOnTouchOutside = cancelable;
        return this;
    }

    public AnyLayer cancelableOnClickKeyBack(boolean cancelable) {
        mCancelableOnClickKeyBack = cancelable;
        return this;
    }

    /** The binder runs on show. */
    public AnyLayer bindData(IDataBinder dataBinder) {
        mDataBinder = dataBinder;
        return this;
    }

    /** A click on any of the views closes the layer, then calls the listener. */
    public AnyLayer onClickToDismiss(final OnLayerClickListener listener, int... viewIds) {
        for (int id : viewIds) {
            getView(id).setOnClickListener(v -> {
                dismiss();
                listener.onClick(this, v);
            });
        }
        return this;
    }

    public View getView(int viewId) {
        return mContent.findViewById(viewId);
    }

    public void show() {
        if (mDataBinder != null) {
            mDataBinder.bind(this);
        }
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mLayer,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLayer.requestFocus();
    }

    public void dismiss() {
        ViewGroup parent = (ViewGroup) mLayer.getParent();
        if (parent != null) {
            parent.removeView(mLayer);
        }
    }

    public interface IDataBinder {
        void bind(AnyLayer anyLayer);
    }

    public interface OnLayerClickListener {
        void onClick(AnyLayer anyLayer, View v);
    }
}
