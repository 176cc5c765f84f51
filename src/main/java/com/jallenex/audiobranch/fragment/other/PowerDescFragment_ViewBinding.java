/*
 * Connects PowerDescFragment to its inflated layout. The constructor looks up three views by id
 * and assigns them to the fragment's fields, then sends clicks on the switch row to onViewClicked.
 * unbind clears those fields and the listener, and a second call throws IllegalStateException
 * because target is already null.
 */
package com.jallenex.audiobranch.fragment.other;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallenex.audiobranch.R;
import com.xuexiang.xui.widget.button.switchbutton.SwitchButton;

public class PowerDescFragment_ViewBinding implements Unbinder {
	private PowerDescFragment target;

	/**
	 * Kept so unbind can remove the click listener from the same row view.
	 */
	private View layoutFloatSbStateView;

	public PowerDescFragment_ViewBinding(final PowerDescFragment target, View source) {
		this.target = target;

		View view;
		target.mCopyrightTextView = Utils.findRequiredViewAsType(source, R.id.tv_copyright, "field 'mCopyrightTextView'", TextView.class);
		target.sbState = Utils.findRequiredViewAsType(source, R.id.txt_float_sb_state, "field 'sbState'", SwitchButton.class);
		target.tvDesc = Utils.findRequiredViewAsType(source, R.id.power_tv_desc, "field 'tvDesc'", TextView.class);
		view = Utils.findRequiredView(source, R.id.layout_float_sb_state, "method 'onViewClicked'");
		layoutFloatSbStateView = view;
		// DebouncingOnClickListener ignores a click that comes too soon after the previous one and
		// passes the rest to the fragment.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onViewClicked(clicked);
			}
		});
	}

	@Override
	public void unbind() {
		PowerDescFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mCopyrightTextView = null;
		target.sbState = null;
		target.tvDesc = null;

		layoutFloatSbStateView.setOnClickListener(null);
		layoutFloatSbStateView = null;
	}
}
