/*
 * Ties LoginFragment's five view fields to views found in the inflated layout, and sends taps on
 * five views to onViewClicked. The constructor runs once per layout, and unbind undoes all of it.
 * A second unbind throws because target is already null. Each clickable view is also kept here,
 * since the protocol links and the WeChat button have no field in the fragment and unbind still
 * needs them to remove their listeners.
 */
package com.jallenex.audiobranch.fragment;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallenex.audiobranch.R;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;
import com.xuexiang.xui.widget.edittext.materialedittext.MaterialEditText;

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is how a repeated unbind is detected.
   */
  private LoginFragment target;

  /**
   * Held so unbind can detach the listener after the fragment's own btnLogin field has been
   * cleared.
   */
  private View btnLoginView;

  private View btnGetVerifyCodeView;

  private View tvUserProtocolView;

  private View tvPrivacyProtocolView;

  private View btnLoginWxView;

  public LoginFragment_ViewBinding(LoginFragment target, View source) {
    this.target = target;

    // A required lookup fails with an exception that names the field if the layout lacks this id
    // or holds a different widget type.
    target.cbProtocol = Utils.findRequiredViewAsType(source, R.id.cb_protocol, "field 'cbProtocol'", CheckBox.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onViewClicked'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", RoundButton.class);
    btnLoginView = view;
    // The debouncing listener filters out rapid repeat taps before they reach onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_get_verify_code, "field 'btnGetVerifyCode' and method 'onViewClicked'");
    target.btnGetVerifyCode = Utils.castView(view, R.id.btn_get_verify_code, "field 'btnGetVerifyCode'", RoundButton.class);
    btnGetVerifyCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.etPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'etPhoneNumber'", MaterialEditText.class);
    target.etVerifyCode = Utils.findRequiredViewAsType(source, R.id.et_verify_code, "field 'etVerifyCode'", MaterialEditText.class);
    // This view is bound only for its click, so no fragment field is set, and the local reference
    // is the only one kept.
    view = Utils.findRequiredView(source, R.id.tv_user_protocol, "method 'onViewClicked'");
    tvUserProtocolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_privacy_protocol, "method 'onViewClicked'");
    tvPrivacyProtocolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login_wx, "method 'onViewClicked'");
    btnLoginWxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    // The local copy lets target be cleared first while the fragment's fields are still reset
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the five views that have fragment fields are cleared here; the listener holders are
    // handled next.
    target.cbProtocol = null;
    target.btnLogin = null;
    target.btnGetVerifyCode = null;
    target.etPhoneNumber = null;
    target.etVerifyCode = null;

    // Each listener is removed before the reference is dropped, so a view that outlives the
    // binding no longer calls into the fragment.
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    btnGetVerifyCodeView.setOnClickListener(null);
    btnGetVerifyCodeView = null;
    tvUserProtocolView.setOnClickListener(null);
    tvUserProtocolView = null;
    tvPrivacyProtocolView.setOnClickListener(null);
    tvPrivacyProtocolView = null;
    btnLoginWxView.setOnClickListener(null);
    btnLoginWxView = null;
  }
}
