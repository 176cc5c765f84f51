/*
 * Binds UCFragment to its inflated layout in the ButterKnife style. The constructor looks up each
 * view by id, stores it in the fragment's fields, and attaches a debouncing click listener that
 * forwards to target.onClick for each of the eight clickable ids. It keeps its own references to
 * those clickable views so that unbind can still remove their listeners after the fragment's
 * fields are nulled. unbind clears every field and listener and may run only once per binding.
 */
package com.jallenex.audiobranch.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallenex.audiobranch.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.xuexiang.xui.widget.imageview.RadiusImageView;

public class UCFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the binding as already
   * cleared.
   */
  private UCFragment target;

  /**
   * Held here because unbind nulls the fragment's fields, and the about, wx and feedback views
   * have no field on the fragment at all.
   */
  private View viewRegin;
  private View viewLogin;
  private View viewLogout;
  private View viewDelete;
  private View viewBuy;
  private View viewAbout;
  private View viewWx;
  private View viewFeedback;

  public UCFragment_ViewBinding(UCFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout or is the wrong view type; the quoted text names
    // the field in that error.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.uc_refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.imgHead = Utils.findRequiredViewAsType(source, R.id.uc_img_head, "field 'imgHead'", RadiusImageView.class);
    target.imgVip = Utils.findRequiredViewAsType(source, R.id.uc_img_vip, "field 'imgVip'", ImageView.class);
    target.txtNickname = Utils.findRequiredViewAsType(source, R.id.uc_txt_nickname, "field 'txtNickname'", TextView.class);
    target.txtUserID = Utils.findRequiredViewAsType(source, R.id.uc_txt_userid, "field 'txtUserID'", TextView.class);
    target.layoutBtn = Utils.findRequiredViewAsType(source, R.id.uc_layout_btn, "field 'layoutBtn'", LinearLayout.class);
    // Clickable views are found first and then cast, so the error text can name both the field and
    // the onClick method that need the view.
    view = Utils.findRequiredView(source, R.id.uc_btn_regin, "field 'btnRegin' and method 'onClick'");
    target.btnRegin = Utils.castView(view, R.id.uc_btn_regin, "field 'btnRegin'", Button.class);
    viewRegin = view;
    // The debouncing listener drops a repeated click that arrives while the previous one is still
    // being delivered, so a double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.uc_btn_login, "field 'btnLogin' and method 'onClick'");
    target.btnLogin = Utils.castView(view, R.id.uc_btn_login, "field 'btnLogin'", Button.class);
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.uc_menu_logout, "field 'layoutOut' and method 'onClick'");
    target.layoutOut = Utils.castView(view, R.id.uc_menu_logout, "field 'layoutOut'", RelativeLayout.class);
    viewLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mine_list_delete, "field 'layoutDelete' and method 'onClick'");
    target.layoutDelete = Utils.castView(view, R.id.mine_list_delete, "field 'layoutDelete'", RelativeLayout.class);
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The version text is display only and gets no listener.
    target.mVersionTextView = Utils.findRequiredViewAsType(source, R.id.uc_txt_version, "field 'mVersionTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.uc_layout_buy, "field 'btnBuy' and method 'onClick'");
    target.btnBuy = Utils.castView(view, R.id.uc_layout_buy, "field 'btnBuy'", LinearLayout.class);
    viewBuy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.txtViptime = Utils.findRequiredViewAsType(source, R.id.uc_txt_viptime, "field 'txtViptime'", TextView.class);
    target.txtBuyTitle = Utils.findRequiredViewAsType(source, R.id.uc_txt_buytitle, "field 'txtBuyTitle'", TextView.class);
    target.txtCoinNum = Utils.findRequiredViewAsType(source, R.id.uc_txt_coin_num, "field 'txtCoinNum'", TextView.class);
    // About, wx and feedback are only click targets; they get a listener but no field on the
    // fragment.
    view = Utils.findRequiredView(source, R.id.uc_menu_about, "method 'onClick'");
    viewAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.uc_menu_wx, "method 'onClick'");
    viewWx = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.uc_menu_feedback, "method 'onClick'");
    viewFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * unbind must run before the fragment's views are discarded.
   */
  @Override
  public void unbind() {
    UCFragment target = this.target;
    // A second unbind throws instead of silently nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the fragment holds no views after its layout is gone.
    target.mRefreshLayout = null;
    target.imgHead = null;
    target.imgVip = null;
    target.txtNickname = null;
    target.txtUserID = null;
    target.layoutBtn = null;
    target.btnRegin = null;
    target.btnLogin = null;
    target.layoutOut = null;
    target.layoutDelete = null;
    target.mVersionTextView = null;
    target.btnBuy = null;
    target.txtViptime = null;
    target.txtBuyTitle = null;
    target.txtCoinNum = null;

    // Removing each listener drops the view's reference to the fragment through the anonymous
    // listener.
    viewRegin.setOnClickListener(null);
    viewRegin = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewLogout.setOnClickListener(null);
    viewLogout = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
    viewBuy.setOnClickListener(null);
    viewBuy = null;
    viewAbout.setOnClickListener(null);
    viewAbout = null;
    viewWx.setOnClickListener(null);
    viewWx = null;
    viewFeedback.setOnClickListener(null);
    viewFeedback = null;
  }
}
