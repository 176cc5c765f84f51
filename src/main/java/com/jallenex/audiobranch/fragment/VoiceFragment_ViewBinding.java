/*
 * Connects a VoiceFragment to its inflated layout: the constructor looks up each required view by
 * id, checks its type and stores it on the fragment, and gives the two copy buttons and the two
 * language buttons a debounced listener that passes the clicked view to onViewClicked. Those four
 * views are also kept here so unbind can detach their listeners. unbind clears every fragment
 * field and listener and drops the target, so it may run only once; a second call throws
 * IllegalStateException.
 */
package com.jallenex.audiobranch.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.view.AudioView;

/**
 * 语音转换视图注解
 */
public class VoiceFragment_ViewBinding implements Unbinder {

    /**
     * Non-null from construction until unbind; null marks the binding as already cleared.
     */
    private VoiceFragment target;
    /**
     * Held only so unbind can remove the listener; the fragment's own field for this view is
     * cleared separately.
     */
    private View btnAudioCopyToView;
    private View btnAudioCopyFromView;
    private View tvAudioFromLanguageView;
    private View tvAudioToLanguageView;

    public VoiceFragment_ViewBinding(VoiceFragment target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the id is absent from source or the view is not an
        // EditText; the quoted text names the field in that error.
        target.tvResult = Utils.findRequiredViewAsType(source, R.id.et_audio_result, "field 'tvResult'", EditText.class);
        target.tvResultTrans = Utils.findRequiredViewAsType(source, R.id.et_audio_result_trans, "field 'tvResultTrans'", EditText.class);
        target.vLine = Utils.findRequiredView(source, R.id.view_audio_line, "field 'vLine'");
        // Looked up as a plain View so the same object serves as the typed field and as the
        // listener holder; castView then checks it is an ImageButton.
        View btCopyTo = Utils.findRequiredView(source, R.id.btn_audio_copy_to, "field 'btCopyTo' and method 'onViewClicked'");
        target.btCopyTo = Utils.castView(btCopyTo, R.id.btn_audio_copy_to, "field 'btCopyTo'", ImageButton.class);
        btnAudioCopyToView = btCopyTo;
        // The debounced listener drops repeat clicks that arrive before the first is handled; all
        // four listeners share onViewClicked, which has to tell them apart by view id.
        btCopyTo.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        View btCopyFrom = Utils.findRequiredView(source, R.id.btn_audio_copy_from, "field 'btCopyFrom' and method 'onViewClicked'");
        target.btCopyFrom = Utils.castView(btCopyFrom, R.id.btn_audio_copy_from, "field 'btCopyFrom'", ImageButton.class);
        btnAudioCopyFromView = btCopyFrom;
        btCopyFrom.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.frameResult = Utils.findRequiredViewAsType(source, R.id.frame_audio_result, "field 'frameResult'", FrameLayout.class);
        target.frameResultTrans = Utils.findRequiredViewAsType(source, R.id.frame_audio_result_trans, "field 'frameResultTrans'", FrameLayout.class);
        View tvLanguageFrom = Utils.findRequiredView(source, R.id.tv_audio_from_language, "field 'tvLanguageFrom' and method 'onViewClicked'");
        target.tvLanguageFrom = Utils.castView(tvLanguageFrom, R.id.tv_audio_from_language, "field 'tvLanguageFrom'", Button.class);
        tvAudioFromLanguageView = tvLanguageFrom;
        tvLanguageFrom.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        View tvLanguageTo = Utils.findRequiredView(source, R.id.tv_audio_to_language, "field 'tvLanguageTo' and method 'onViewClicked'");
        target.tvLanguageTo = Utils.castView(tvLanguageTo, R.id.tv_audio_to_language, "field 'tvLanguageTo'", Button.class);
        tvAudioToLanguageView = tvLanguageTo;
        tvLanguageTo.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.audioView = Utils.findRequiredViewAsType(source, R.id.view_audio_wave, "field 'audioView'", AudioView.class);
        target.tvImport = Utils.findRequiredViewAsType(source, R.id.tv_audio_import, "field 'tvImport'", TextView.class);
        target.tvTimer = Utils.findRequiredViewAsType(source, R.id.tv_audio_timer, "field 'tvTimer'", TextView.class);
        // Only the field is set here; VideoFragment_ViewBinding adds the export click listener on
        // this same id.
        target.frameExport = Utils.findRequiredViewAsType(source, R.id.audio_export_frame, "field 'frameExport'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        VoiceFragment target = this.target;
        // Guards against a second unbind; target is read into a local first so its fields can
        // still be cleared after the member is nulled.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the fragment's fields drops its references to the old view tree.
        target.tvResult = null;
        target.tvResultTrans = null;
        target.vLine = null;
        target.btCopyTo = null;
        target.btCopyFrom = null;
        target.frameResult = null;
        target.frameResultTrans = null;
        target.tvLanguageFrom = null;
        target.tvLanguageTo = null;
        target.audioView = null;
        target.tvImport = null;
        target.tvTimer = null;
        target.frameExport = null;

        // The listeners capture target, so removing them breaks the view-to-fragment reference.
        btnAudioCopyToView.setOnClickListener(null);
        btnAudioCopyToView = null;
        btnAudioCopyFromView.setOnClickListener(null);
        btnAudioCopyFromView = null;
        tvAudioFromLanguageView.setOnClickListener(null);
        tvAudioFromLanguageView = null;
        tvAudioToLanguageView.setOnClickListener(null);
        tvAudioToLanguageView = null;
    }
}
