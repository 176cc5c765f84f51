/*
 * Looks up the four views ListFragment declares with @BindView and assigns them straight into its
 * package-visible fields; unbind clears them again.
 */
package com.jallenex.audiobranch.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jallenex.audiobranch.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class ListFragment_ViewBinding implements Unbinder {
    private ListFragment target;

    public ListFragment_ViewBinding(ListFragment target, View source) {
        this.target = target;
        // Each lookup throws if the id is absent from the layout or the view has another type, so
        // a layout mismatch shows up as soon as the fragment binds.
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.list_refresh_layout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list_recycler, "field 'recyclerView'", SwipeRecyclerView.class);
        target.mListCount = Utils.findRequiredViewAsType(source, R.id.list_count_tv, "field 'mListCount'", TextView.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.list_scroll, "field 'scrollView'", NestedScrollView.class);
    }

    @Override
    public void unbind() {
        ListFragment target = this.target;
        // A second unbind throws; the view fields are nulled so the fragment stops holding the
        // released views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mRefreshLayout = null;
        target.recyclerView = null;
        target.mListCount = null;
        target.scrollView = null;
    }
}
