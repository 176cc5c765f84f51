/*
 * Binds MainActivity's four annotated view fields by id, by default searching under the window's
 * decor view, and clears them in unbind. Each lookup throws with the field's name if the view is
 * missing or has the wrong type.
 */
package com.jallenex.audiobranch.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jallenex.audiobranch.R;
import com.xuexiang.xui.widget.progress.loading.MiniLoadingView;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(com.jallenex.audiobranch.activity.MainActivity target, View source) {
        this.target = target;

        target.layoutViewpager = Utils.findRequiredViewAsType(source, R.id.main_viewpager_layout, "field 'layoutViewpager'", LinearLayout.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.root_loading, "field 'loadingView'", MiniLoadingView.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.bottomNavigation = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'bottomNavigation'", BottomNavigationView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        // Clearing target first makes a second unbind throw instead of silently nulling fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutViewpager = null;
        target.loadingView = null;
        target.viewPager = null;
        target.bottomNavigation = null;
    }
}
