/*
 * Attaches a CompanyFragment to its layout: the two text views are looked up by id and stored on
 * the fragment, and the feedback, user protocol and privacy protocol rows each get a debounced
 * listener that passes the clicked view to onViewClicked. The rows are held only here, as plain
 * Views, so unbind can take their listeners off. unbind nulls the fragment's fields and the
 * target, and a second call throws.
 */
package com.jallenex.audiobranch.fragment.other;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallenex.audiobranch.R;

/**
 * 关于公司视图注解
 */
public class CompanyFragment_ViewBinding implements Unbinder {

    private CompanyFragment target;
    private View aboutFeedbackView;
    private View aboutProtocolUserView;
    private View aboutProtocolPrivacyView;

    public CompanyFragment_ViewBinding(CompanyFragment target, View source) {
        this.target = target;
        target.mVersionTextView = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mVersionTextView'", TextView.class);
        target.mCopyrightTextView = Utils.findRequiredViewAsType(source, R.id.tv_copyright, "field 'mCopyrightTextView'", TextView.class);
        // One local is reused for the three rows because only their listeners are needed, not
        // typed fields.
        View view;
        // The quoted text names the handler in the exception thrown when the id is missing from
        // source.
        view = Utils.findRequiredView(source, R.id.about_feedback, "method 'onViewClicked'");
        aboutFeedbackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.about_protocol_user, "method 'onViewClicked'");
        aboutProtocolUserView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.about_protocol_privacy, "method 'onViewClicked'");
        aboutProtocolPrivacyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        CompanyFragment target = this.target;
        // A null target means unbind has already run.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mVersionTextView = null;
        target.mCopyrightTextView = null;

        // Each listener captures target, so removing it releases the fragment from the view.
        aboutFeedbackView.setOnClickListener(null);
        aboutFeedbackView = null;
        aboutProtocolUserView.setOnClickListener(null);
        aboutProtocolUserView = null;
        aboutProtocolPrivacyView.setOnClickListener(null);
        aboutProtocolPrivacyView = null;
    }
}
