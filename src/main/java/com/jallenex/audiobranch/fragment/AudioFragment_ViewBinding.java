/*
 * Wires the export frame to AudioFragment.onClickExport on top of the bindings
 * VoiceFragment_ViewBinding sets up, and undoes the wiring on unbind.
 */
package com.jallenex.audiobranch.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallenex.audiobranch.R;

public class AudioFragment_ViewBinding extends VoiceFragment_ViewBinding {
    private AudioFragment target;
    private View exportFrameView;

    public AudioFragment_ViewBinding(AudioFragment target, View source) {
        super(target, source);
        this.target = target;
        View view;
        view = Utils.findRequiredView(source, R.id.audio_export_frame, "method 'onClickExport'");
        this.exportFrameView = view;
        // Debouncing listener, so rapid repeated taps collapse to one call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickExport();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws; this class clears its own listener before super.unbind releases
        // the parent's bindings.
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        this.exportFrameView.setOnClickListener(null);
        this.exportFrameView = null;
        super.unbind();
    }
}
