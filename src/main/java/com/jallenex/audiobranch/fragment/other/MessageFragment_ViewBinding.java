/*
 * Connects a MessageFragment to its layout: it looks up the phone, content, submit, header and
 * settings views by id, stores them on the fragment, and gives the submit button a debounced
 * listener that calls onViewClicked. unbind nulls all five fields, which the fragment's network
 * callback relies on to detect a closed page, and detaches the listener; it may run only once.
 */
package com.jallenex.audiobranch.fragment.other;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallenex.audiobranch.R;
import com.xuexiang.xui.widget.edittext.MultiLineEditText;

/**
 * 意见反馈视图注解
 */
public class MessageFragment_ViewBinding implements Unbinder {

    private MessageFragment target;
    private View feedbackSubmitView;

    public MessageFragment_ViewBinding(MessageFragment target, View source) {
        this.target = target;
        target.etPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'etPhoneNumber'", EditText.class);
        target.etContent = Utils.findRequiredViewAsType(source, R.id.feedback_et_content, "field 'etContent'", MultiLineEditText.class);
        // Fetched as a plain View so it serves both as the typed btnSubmit field and as the
        // listener holder kept for unbind.
        View btnSubmit = Utils.findRequiredView(source, R.id.feedback_submit, "field 'btnSubmit' and method 'onViewClicked'");
        target.btnSubmit = Utils.castView(btnSubmit, R.id.feedback_submit, "field 'btnSubmit'", Button.class);
        feedbackSubmitView = btnSubmit;
        btnSubmit.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.layoutHead = Utils.findRequiredViewAsType(source, R.id.message_layout_head, "field 'layoutHead'", RelativeLayout.class);
        target.btnSet = Utils.findRequiredViewAsType(source, R.id.basefun_btn_set, "field 'btnSet'", ImageButton.class);
    }

    @Override
    public void unbind() {
        MessageFragment target = this.target;
        // Calling unbind twice is an error, not a no-op.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.etPhoneNumber = null;
        target.etContent = null;
        // After this, the fragment's pending request callback finds btnSubmit null and returns
        // without touching any views.
        target.btnSubmit = null;
        target.layoutHead = null;
        target.btnSet = null;

        feedbackSubmitView.setOnClickListener(null);
        feedbackSubmitView = null;
    }
}
