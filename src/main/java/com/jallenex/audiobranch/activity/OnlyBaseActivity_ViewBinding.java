/*
 * Binds OnlyBaseActivity's five view fields and sends clicks on the submit and settings buttons to
 * onViewClicked through debouncing listeners. By default, lookups search under the window's decor
 * view and throw with the field's name if a view is missing or has the wrong type. The two
 * clickable views are also kept here, so unbind can detach their listeners after the activity's
 * fields are nulled. A second unbind throws.
 */
package com.jallenex.audiobranch.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallenex.audiobranch.R;
import com.xuexiang.xui.widget.edittext.MultiLineEditText;

public class OnlyBaseActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null in unbind, which is how a repeated unbind is detected.
     */
    private OnlyBaseActivity target;

    /**
     * Held separately from the target's fields because those are nulled in unbind, yet the
     * listeners set on these views must still be removed.
     */
    private View viewSubmit;
    private View viewSet;

    @UiThread
    public OnlyBaseActivity_ViewBinding(OnlyBaseActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public OnlyBaseActivity_ViewBinding(com.jallenex.audiobranch.activity.OnlyBaseActivity target, View source) {
        this.target = target;

        target.etPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'etPhoneNumber'", EditText.class);
        target.etContent = Utils.findRequiredViewAsType(source, R.id.feedback_et_content, "field 'etContent'", MultiLineEditText.class);
        // The description names both the field and the method, so a missing view reports which
        // binding failed.
        View view = Utils.findRequiredView(source, R.id.feedback_submit, "field 'btnSubmit' and method 'onViewClicked'");
        target.btnSubmit = Utils.castView(view, R.id.feedback_submit, "field 'btnSubmit'", Button.class);
        viewSubmit = view;
        // ButterKnife's debouncing listener ignores further clicks briefly after one is handled,
        // so a quick double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });

        target.layoutHead = Utils.findRequiredViewAsType(source, R.id.message_layout_head, "field 'layoutHead'", RelativeLayout.class);
        View btnSetView = Utils.findRequiredView(source, R.id.basefun_btn_set, "field 'btnSet' and method 'onViewClicked'");
        target.btnSet = Utils.castView(btnSetView, R.id.basefun_btn_set, "field 'btnSet'", ImageButton.class);
        viewSet = btnSetView;
        btnSetView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        OnlyBaseActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etPhoneNumber = null;
        target.etContent = null;
        target.btnSubmit = null;
        target.layoutHead = null;
        target.btnSet = null;

        // The anonymous listeners capture target, so removing them drops the views' references to
        // the activity.
        viewSubmit.setOnClickListener(null);
        viewSubmit = null;
        viewSet.setOnClickListener(null);
        viewSet = null;
    }
}
