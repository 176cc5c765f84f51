/*
 * Stand-in for the XUI library (com.xuexiang.xui), which no package registry serves:
 * only the members the app calls, written from its callers.
 */
package com.xuexiang.xui.widget.actionbar;

import android.view.View;
import android.view.ViewGroup;

public final class TitleUtils {
    private TitleUtils() {
    }

    /** Adds a 48dp title bar with a back button as the first child of root. */
    public static TitleBar addTitleBarDynamic(ViewGroup root, String title, View.OnClickListener leftClickListener) {
        TitleBar titleBar = new TitleBar(root.getContext(), null);
        titleBar.setTitle(title);
        titleBar.setLeftClickListener(leftClickListener);
        int height = (int) (48 * root.getResources().getDisplayMetrics().density + 0.5f);
        root.addView(titleBar, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return titleBar;
    }
}
