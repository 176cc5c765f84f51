package com.jallenex.audiobranch.fragment.other;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.core.BaseFragment;
import com.xuexiang.xaop.annotation.SingleClick;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xutil.app.AppUtils;
import com.xuexiang.xutil.resource.ResUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Page
public class CompanyFragment extends BaseFragment {

    private static final String TAG = CompanyFragment.class.getSimpleName();

    @BindView(R.id.tv_version)
    TextView mVersionTextView;
    @BindView(R.id.tv_copyright)
    TextView mCopyrightTextView;

    @Override
    protected TitleBar initTitle(String title, View.OnClickListener listener) {
        // The title passed in is ignored; the about string from resources is used instead.
        return super.initTitle(getResources().getString(R.string.uc_about), listener);
    }

    @Override
    protected void initViews() {
        String versionName = "Version：" + AppUtils.getAppVersionName();
        mVersionTextView.setText(versionName);

        // The four-digit year from the device clock fills the placeholder in the about_copyright
        // format string.
        String year = new SimpleDateFormat("yyyy", Locale.CHINA).format(new Date());
        mCopyrightTextView.setText(String.format(getResources().getString(R.string.about_copyright), year));
    }

    /**
     * SingleClick filters quick repeats on top of the binding's debounce, and the switch
     * dispatches by id because all three rows share this handler.
     */
    @SingleClick
    @OnClick({R.id.about_feedback, R.id.about_protocol_privacy, R.id.about_protocol_user})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.about_feedback:
                openNewPage(MessageFragment.class, false);
                break;
            case R.id.about_protocol_privacy:
                // Both protocol rows open ProtocolFragment and differ only in the title string
                // passed under key_protocol_title.
                openNewPage(ProtocolFragment.class, "key_protocol_title", ResUtils.getString(R.string.public_privacy_protocol));
                break;
            case R.id.about_protocol_user:
                openNewPage(ProtocolFragment.class, "key_protocol_title", ResUtils.getString(R.string.public_user_protocol));
                break;
            // Only the three ids listed in OnClick are wired to this handler, so the default does
            // nothing.
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_company;
    }
}
