/*
 * Fills sixteen RecordingFragment view fields from the inflated layout and sends taps on seven of
 * those views to onViewClicked through debouncing listeners. The seven clickable views are also
 * held here so that unbind can remove their listeners after it clears the fragment's fields. Bound
 * views are the recorder frame, wave view, play and pause icons, timer, reset and save icons, two
 * result editors with their frames, a divider, two copy buttons and two language buttons. The
 * constructor runs once, unbind reverses it, and a second unbind throws.
 */
package com.jallenex.audiobranch.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.view.AudioView;

public class RecordingFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target marks the binding as already released.
   */
  private RecordingFragment target;

  private View layoutRecordingFrameView;

  private View imgRecordingResetView;

  private View imgRecordingSaveView;

  private View btnRecordingCopyToView;

  private View btnRecordingCopyFromView;

  private View tvRecordingFromLanguageView;

  private View tvRecordingToLanguageView;

  public RecordingFragment_ViewBinding(RecordingFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup names the field and method in its failure message, so a layout without
    // this id fails at bind time with that text.
    view = Utils.findRequiredView(source, R.id.layout_recording_frame, "field 'frameBtn' and method 'onViewClicked'");
    // castView checks the widget type, so this id must be a FrameLayout in the layout or binding
    // fails.
    target.frameBtn = Utils.castView(view, R.id.layout_recording_frame, "field 'frameBtn'", FrameLayout.class);
    layoutRecordingFrameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The wave display must be an AudioView; no click is routed from it here.
    target.audioView = Utils.findRequiredViewAsType(source, R.id.view_recording_wave, "field 'audioView'", AudioView.class);
    // The play and pause icons are bound as fields only, so taps on them are not sent to
    // onViewClicked from this class.
    target.btnPlay = Utils.findRequiredViewAsType(source, R.id.img_recording_play, "field 'btnPlay'", ImageView.class);
    target.btnPause = Utils.findRequiredViewAsType(source, R.id.img_recording_pause, "field 'btnPause'", ImageView.class);
    target.tvTimer = Utils.findRequiredViewAsType(source, R.id.tv_recording_timer, "field 'tvTimer'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_recording_reset, "field 'ivReload' and method 'onViewClicked'");
    target.ivReload = Utils.castView(view, R.id.img_recording_reset, "field 'ivReload'", ImageView.class);
    imgRecordingResetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_recording_save, "field 'ivOk' and method 'onViewClicked'");
    target.ivOk = Utils.castView(view, R.id.img_recording_save, "field 'ivOk'", ImageView.class);
    imgRecordingSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Both result fields are EditText, so the fragment gets editable text views and no click
    // routing for them.
    target.tvResult = Utils.findRequiredViewAsType(source, R.id.et_recording_result, "field 'tvResult'", EditText.class);
    target.tvResultTrans = Utils.findRequiredViewAsType(source, R.id.et_recording_result_trans, "field 'tvResultTrans'", EditText.class);
    // The divider is bound as a plain View with no type check beyond being present.
    target.vLine = Utils.findRequiredView(source, R.id.view_recording_line, "field 'vLine'");
    view = Utils.findRequiredView(source, R.id.btn_recording_copy_to, "field 'btCopyTo' and method 'onViewClicked'");
    target.btCopyTo = Utils.castView(view, R.id.btn_recording_copy_to, "field 'btCopyTo'", ImageButton.class);
    btnRecordingCopyToView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_recording_copy_from, "field 'btCopyFrom' and method 'onViewClicked'");
    target.btCopyFrom = Utils.castView(view, R.id.btn_recording_copy_from, "field 'btCopyFrom'", ImageButton.class);
    btnRecordingCopyFromView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.frameResult = Utils.findRequiredViewAsType(source, R.id.frame_recording_result, "field 'frameResult'", FrameLayout.class);
    target.frameResultTrans = Utils.findRequiredViewAsType(source, R.id.frame_recording_result_trans, "field 'frameResultTrans'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_recording_from_language, "field 'tvLanguageFrom' and method 'onViewClicked'");
    // castView requires a Button for this id; a layout that declares another widget type here
    // fails at bind time.
    target.tvLanguageFrom = Utils.castView(view, R.id.tv_recording_from_language, "field 'tvLanguageFrom'", Button.class);
    tvRecordingFromLanguageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_recording_to_language, "field 'tvLanguageTo' and method 'onViewClicked'");
    target.tvLanguageTo = Utils.castView(view, R.id.tv_recording_to_language, "field 'tvLanguageTo'", Button.class);
    tvRecordingToLanguageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy lets this.target be cleared first, so a second unbind throws, while the
    // fields below are still reset through the copy.
    RecordingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All sixteen fragment fields are reset so the fragment no longer holds views from a torn-down
    // layout.
    target.frameBtn = null;
    target.audioView = null;
    target.btnPlay = null;
    target.btnPause = null;
    target.tvTimer = null;
    target.ivReload = null;
    target.ivOk = null;
    target.tvResult = null;
    target.tvResultTrans = null;
    target.vLine = null;
    target.btCopyTo = null;
    target.btCopyFrom = null;
    target.frameResult = null;
    target.frameResultTrans = null;
    target.tvLanguageFrom = null;
    target.tvLanguageTo = null;

    // Each of the seven listeners is removed before its view reference is dropped, so those views
    // stop calling onViewClicked.
    layoutRecordingFrameView.setOnClickListener(null);
    layoutRecordingFrameView = null;
    imgRecordingResetView.setOnClickListener(null);
    imgRecordingResetView = null;
    imgRecordingSaveView.setOnClickListener(null);
    imgRecordingSaveView = null;
    btnRecordingCopyToView.setOnClickListener(null);
    btnRecordingCopyToView = null;
    btnRecordingCopyFromView.setOnClickListener(null);
    btnRecordingCopyFromView = null;
    tvRecordingFromLanguageView.setOnClickListener(null);
    tvRecordingFromLanguageView = null;
    tvRecordingToLanguageView.setOnClickListener(null);
    tvRecordingToLanguageView = null;
  }
}
