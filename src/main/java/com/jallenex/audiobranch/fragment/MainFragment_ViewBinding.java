/*
 * Connects MainFragment's three buttons to its onClick through debouncing listeners, and unbind
 * removes them. The fragment has no view fields here, so only the three clickable views are held,
 * and unbind needs them to detach the listeners. Calling unbind a second time throws because
 * target is already null.
 */
package com.jallenex.audiobranch.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallenex.audiobranch.R;

public class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  private View mainRecordingBtnView;

  private View mainAudioBtnView;

  private View mainVideoBtnView;

  public MainFragment_ViewBinding(MainFragment target, View source) {
    this.target = target;

    View view;
    // The lookup is required, so a layout missing this id fails at bind time instead of leaving a
    // dead button.
    view = Utils.findRequiredView(source, R.id.main_recording_btn, "method 'onClick'");
    mainRecordingBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_audio_btn, "method 'onClick'");
    mainAudioBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_video_btn, "method 'onClick'");
    mainVideoBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // target being null means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Each listener is removed before its reference is dropped, so the buttons stop calling the
    // fragment.
    mainRecordingBtnView.setOnClickListener(null);
    mainRecordingBtnView = null;
    mainAudioBtnView.setOnClickListener(null);
    mainAudioBtnView = null;
    mainVideoBtnView.setOnClickListener(null);
    mainVideoBtnView = null;
  }
}
