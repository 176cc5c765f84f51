/*
 * Shows the home page with three buttons that open the recording, audio and video pages, each
 * expecting a result. When any of them returns with a non-empty "recordid" extra, onFragmentResult
 * switches MainActivity to item 1. initTitle returns null instead of a title bar, and initViews
 * only logs.
 */
package com.jallenex.audiobranch.fragment;

import android.content.Intent;
import android.view.View;

import butterknife.OnClick;

import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.activity.MainActivity;
import com.jallenex.audiobranch.core.BaseFragment;
import com.xuexiang.xaop.annotation.SingleClick;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xpage.enums.CoreAnim;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xutil.common.StringUtils;
import com.xuexiang.xutil.common.logger.Logger;

/**
 * 主页
 *
 */
@Page(anim = CoreAnim.none)
public class MainFragment extends BaseFragment {
    private static final String TAG = MainFragment.class.getSimpleName();

    @Override
    protected TitleBar initTitle(String title, View.OnClickListener listener) {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initViews() {
        Logger.iTag(TAG, "-------------------------initViews------------------");
    }

    @SingleClick
    @OnClick({R.id.main_recording_btn, R.id.main_audio_btn, R.id.main_video_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_recording_btn:
                // Each page is opened by name with its own request code, which is how
                // onFragmentResult tells the three replies apart.
                openPageForResult(true, "RecordingFragment", null, CoreAnim.slide, MAIN_RECORDING_REQUEST_CODE);
                break;
            case R.id.main_audio_btn:
                openPageForResult(true, "AudioFragment", null, CoreAnim.slide, MAIN_AUDIO_REQUEST_CODE);
                break;
            case R.id.main_video_btn:
                openPageForResult(true, "VideoFragment", null, CoreAnim.slide, MAIN_VIDEO_REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        Logger.iTag(TAG, "onFragmentResult");
        // A reply without data, or with an unknown request code, is ignored.
        if (data != null && (requestCode == MAIN_RECORDING_REQUEST_CODE || requestCode == MAIN_AUDIO_REQUEST_CODE || requestCode ==MAIN_VIDEO_REQUEST_CODE)) {
            // For example, a page returning recordid "r1" switches MainActivity to item 1; an
            // empty recordid leaves the current item unchanged.
            if (!StringUtils.isEmpty(data.getExtras().getString("recordid"))) {
                ((MainActivity)getActivity()).setCurrent(1);
            }
        }
    }

}
