/*
 * Assigns ProtocolFragment's protocol text view from the layout by id, and clears it in unbind.
 * Setting target to null first makes any second unbind call throw IllegalStateException.
 */
package com.jallenex.audiobranch.fragment.other;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jallenex.audiobranch.R;

public class ProtocolFragment_ViewBinding implements Unbinder {
	private ProtocolFragment target;

	public ProtocolFragment_ViewBinding(ProtocolFragment target, View source) {
		this.target = target;

		target.tvProtocolText = Utils.findRequiredViewAsType(source, R.id.tv_protocol_text, "field 'tvProtocolText'", TextView.class);
	}

	@Override
	public void unbind() {
		ProtocolFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.tvProtocolText = null;
	}
}
