/*
 * Connects BuyActivity to its layout: it looks up each view by id and stores it in the activity's
 * fields. Check changes on the two radio buttons go to onRadioCheck, and clicks on the two pay
 * rows, back and pay go to onClick. The View references are kept so unbind can detach every
 * listener and clear the activity's fields, and unbind may run only once.
 */
package com.jallenex.audiobranch.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallenex.audiobranch.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class BuyActivity_ViewBinding implements Unbinder {
  private BuyActivity target;

  /**
   * Kept only so unbind can remove the listeners set on these views.
   */
  private View radioWxView;
  private View radioAliView;
  private View payLayoutAliView;
  private View payLayoutWxView;
  private View buyLayoutBackView;
  private View buyBtnPayView;

  public BuyActivity_ViewBinding(BuyActivity target) {
    // Without a given root, views are searched under the window's decor view, which covers the
    // whole screen.
    this(target, target.getWindow().getDecorView());
  }

  public BuyActivity_ViewBinding(final BuyActivity target, View source) {
    this.target = target;

    View view;
    // These lookups are required: a missing id or a wrong type fails here, and the message names
    // the quoted field.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.buy_recycler_view, "field 'recyclerView'", SwipeRecyclerView.class);
    target.recyclerViewinfo = Utils.findRequiredViewAsType(source, R.id.info_recycler_view, "field 'recyclerViewinfo'", SwipeRecyclerView.class);
    target.tvHeadTiltle = Utils.findRequiredViewAsType(source, R.id.buy_tv_head_title, "field 'tvHeadTiltle'", TextView.class);
    // The same view is cast into the field and also given a listener, so the description names
    // both uses.
    view = Utils.findRequiredView(source, R.id.pay_rb_wx, "field 'radioButtonWx' and method 'onRadioCheck'");
    target.radioButtonWx = Utils.castView(view, R.id.pay_rb_wx, "field 'radioButtonWx'", RadioButton.class);
    // Every check change, checked or unchecked, is forwarded with its flag, and onRadioCheck
    // ignores the unchecked ones.
    radioWxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onRadioCheck(button, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.pay_rb_ali, "field 'radioButtonAli' and method 'onRadioCheck'");
    target.radioButtonAli = Utils.castView(view, R.id.pay_rb_ali, "field 'radioButtonAli'", RadioButton.class);
    radioAliView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onRadioCheck(button, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.pay_layout_ali, "method 'onClick'");
    payLayoutAliView = view;
    // The debouncing listener drops further clicks until its reset runs on the main thread, so a
    // fast double tap is handled as one click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.pay_layout_wx, "method 'onClick'");
    payLayoutWxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.buy_layout_back, "method 'onClick'");
    buyLayoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.buy_btn_pay, "method 'onClick'");
    buyBtnPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    BuyActivity target = this.target;
    // A second unbind throws. Clearing target first is what marks the bindings as gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are cleared and listeners removed, so the views no longer reach the activity.
    target.recyclerView = null;
    target.recyclerViewinfo = null;
    target.tvHeadTiltle = null;
    target.radioButtonWx = null;
    target.radioButtonAli = null;
    ((CompoundButton) radioWxView).setOnCheckedChangeListener(null);
    radioWxView = null;
    ((CompoundButton) radioAliView).setOnCheckedChangeListener(null);
    radioAliView = null;
    payLayoutAliView.setOnClickListener(null);
    payLayoutAliView = null;
    payLayoutWxView.setOnClickListener(null);
    payLayoutWxView = null;
    buyLayoutBackView.setOnClickListener(null);
    buyLayoutBackView = null;
    buyBtnPayView.setOnClickListener(null);
    buyBtnPayView = null;
  }
}
