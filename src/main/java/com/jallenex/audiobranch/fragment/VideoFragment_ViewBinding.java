/*
 * Binds a VideoFragment to its layout by first letting the parent binding fill every VoiceFragment
 * view field, then adding a debounced click listener on the export frame that calls onClickExport;
 * unbind removes that listener before the parent clears the shared fields, and a second unbind
 * throws.
 */
package com.jallenex.audiobranch.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallenex.audiobranch.R;

public class VideoFragment_ViewBinding extends VoiceFragment_ViewBinding {
    private VideoFragment target;

    /**
     * Held only so unbind can detach the export listener.
     */
    private View exportFrameView;

    public VideoFragment_ViewBinding(final VideoFragment target, View source) {
        // The parent runs first, so frameExport on the same view id is already bound.
        super(target, source);

        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.audio_export_frame, "method 'onClickExport'");
        exportFrameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickExport();
            }
        });
    }

    @Override
    public void unbind() {
        VideoFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        exportFrameView.setOnClickListener(null);
        exportFrameView = null;

        super.unbind();
    }
}
