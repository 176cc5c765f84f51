/*
 * Shows a page explaining the basic function mode and lets the user turn that mode on or off. When
 * the view is built, the switch state is read from SettingUtils and the long explanatory text is
 * assembled with the app name inserted twice. Tapping the switch row opens a confirm dialog
 * instead of flipping the switch directly. Only the confirm button stores the new value, updates
 * the switch and relaunches the app's launch activity, so the app restarts under the new mode.
 */
package com.jallenex.audiobranch.fragment.other;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.core.BaseFragment;
import com.jallenex.audiobranch.utils.SettingUtils;
import com.xuexiang.xaop.annotation.SingleClick;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xui.utils.ResUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.button.switchbutton.SwitchButton;
import com.xuexiang.xui.widget.dialog.DialogLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 功能模式使用说明
 */
@Page
public class PowerDescFragment extends BaseFragment {

    private static final String TAG = PowerDescFragment.class.getSimpleName();

    @BindView(R.id.tv_copyright)
    TextView mCopyrightTextView;

    @BindView(R.id.txt_float_sb_state)
    SwitchButton sbState;

    @BindView(R.id.power_tv_desc)
    TextView tvDesc;

    /**
     * Ignores the title passed in and always shows the fixed mode heading, keeping the given click
     * listener.
     */
    @Override
    protected TitleBar initTitle(String nowTitle, View.OnClickListener clickListener) {
        return super.initTitle("基本功能模式", clickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_power_desc;
    }

    @Override
    protected void initViews() {
        //版权年份
        String year = new SimpleDateFormat("yyyy", Locale.CHINA).format(new Date());
        mCopyrightTextView.setText(String.format(getResources().getString(R.string.about_copyright), year));

        // The switch shows stored state only when the view is built: it is checked when
        // SettingUtils returns 2 and unchecked for any other value, such as 0.
        sbState.setChecked(SettingUtils.isAgreePrivacy() == 2);

        // Built in code rather than taken from a resource so the app name from R.string.app_name
        // can be spliced in at two places; each newline ends a paragraph.
        tvDesc.setText("为向用户提供注册/登录、音视频导入、音频转" +
                "文字、实时语音翻译、录音机等服务，我们会根据用户使用服务时收" +
                "到的告知或作出的授权、用户服务协议及隐私政策约定、法律法规的" +
                "相关规定收集并使用用户的个人信息。\n" +
                "如果你仅希望使用"+ ResUtils.getString(R.string.app_name) +"APP为你提供的基本功能模式，包括" +
                "录音机、用户反馈功能，可选择基本功能模式。在基本功能" +
                "模式下，"+ ResUtils.getString(R.string.app_name) +"APP仅为保障软件及服务的安全运行，依据法律" +
                "法规的相关规定收集你的个人信息，不收集你的其他个人信息。为" +
                "保证最小必要地收集你的个人信息，你仅能在未登录状态下使用，" +
                "且在使用基础功能模式时，你不能使用注册/登录、音视频导入、" +
                "音频转文字、实时语音翻译、录音机等服务。\n" +
                "你可以通过”设置“开启或关闭”基本功能模式“" +
                "\n");
    }

    /**
     * Clicks are bound to the row layout, not to the SwitchButton, so the switch only changes
     * through the dialog buttons below.
     */
    @SingleClick
    @OnClick(R.id.layout_float_sb_state)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.layout_float_sb_state:
                // Any stored value other than 2 counts as off, so this branch offers to turn the
                // mode on and the else branch offers to turn it off.
                if (SettingUtils.isAgreePrivacy() != 2) {
                    DialogLoader.getInstance().showConfirmDialog(
                            getContext(),
                            "开启后，将仅能使用用户反馈功能",
                            "再想想",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Declining to enable also leaves this page, whereas declining
                                    // to disable keeps the user here.
                                    popToBack();
                                }
                            },
                            "确认开启",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    sbState.setChecked(true);
                                    // The value is stored before startActivity, so the relaunched
                                    // activity can already read 2.
                                    SettingUtils.setIsAgreePrivacy(2);
                                    // FLAG_ACTIVITY_CLEAR_TOP removes activities above the launch
                                    // activity if it is already in the task; the "REBOOT" extra
                                    // goes to whichever code reads it on start.
                                    Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("REBOOT","reboot");
                                    startActivity(intent);
                                }
                            }
                    );
                } else {
                    DialogLoader.getInstance().showConfirmDialog(
                            getContext(),
                            "关闭后，需要您授权相关协议",
                            "再想想",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            },
                            "确认关闭",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    sbState.setChecked(false);
                                    // Disabling writes 0, not any earlier value.
                                    SettingUtils.setIsAgreePrivacy(0);
                                    Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("REBOOT","reboot");
                                    startActivity(intent);
                                }
                            }
                    );
                }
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
}
