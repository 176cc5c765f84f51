/*
 * Shows one of two fixed texts on a page whose title and body both come from the fragment
 * arguments. initTitle and initViews each read the title again from the arguments, so the bar
 * title and the chosen text always agree. Without arguments the title is null and the user text is
 * shown.
 */
package com.jallenex.audiobranch.fragment.other;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.core.BaseFragment;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xutil.resource.ResUtils;

/**
 * User or privacy protocol page. The argument "key_protocol_title" is the title and picks the
 * text: the privacy protocol's title shows the privacy text, any other the user protocol.
 * "key_is_immersive" (from the start screen) draws the page under a transparent status bar.
 */
@Page
public class ProtocolFragment extends BaseFragment {

    public static final String KEY_PROTOCOL_TITLE = "key_protocol_title";
    public static final String KEY_IS_IMMERSIVE = "key_is_immersive";

    @BindView(R.id.tv_protocol_text)
    TextView tvProtocolText;

    /**
     * Returns null when there are no arguments or no title key.
     */
    private String getProtocolTitle() {
        return getArguments() != null ? getArguments().getString(KEY_PROTOCOL_TITLE) : null;
    }

    @Override
    protected TitleBar initTitle(String title, View.OnClickListener listener) {
        return super.initTitle(getProtocolTitle(), listener);
    }

    @Override
    protected void initViews() {
        // The match is against the localized string, so a caller must pass exactly that resource's
        // text. Any other title, including null, gets the user text.
        boolean isPrivacy = ResUtils.getString(R.string.public_privacy_protocol).equals(getProtocolTitle());
        tvProtocolText.setText(isPrivacy ? R.string.protocol_privacy_text : R.string.protocol_user_text);
        // Needs both the flag and an attached activity. Content is laid out behind a transparent
        // status bar, and setFitsSystemWindows on the root pads it back below the system bars.
        if (getArguments() != null && getArguments().getBoolean(KEY_IS_IMMERSIVE) && getActivity() != null) {
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getRootView().setFitsSystemWindows(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_protocol;
    }
}
