/*
 * Builds the two consent dialogs shown with AnyLayer and passes the user's choice to a
 * PowerListener. openPrivacyView shows the notice with links to the user agreement and the privacy
 * policy. Declining it closes that dialog and opens openPrivacyTipsView, whose inline link closes
 * the tips dialog and reopens the first one, so the user can move between the two until pressing
 * agree on either dialog or the basic-mode button on the second. Each protocol link opens
 * ProtocolFragment through gotoProtocol.
 */
package com.jallenex.audiobranch.protocol;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.core.BaseActivity;
import com.jallenex.audiobranch.fragment.other.ProtocolFragment;
import com.xuexiang.xpage.base.XPageActivity;
import com.xuexiang.xpage.core.PageOption;
import com.xuexiang.xpage.utils.Utils;
import com.xuexiang.xui.utils.ResUtils;

import per.goweii.anylayer.AnyLayer;

public class PowerUtil {
    /**
     * Touching outside and the back key are both disabled. The only exits are the agree button,
     * which calls onAgree when a listener is given, and the disagree button, which opens the tips
     * dialog with the same activity and listener.
     */
    public static void openPrivacyView(final XPageActivity activity, final PowerListener submitListener) {
        AnyLayer.with(activity)
                .contentView(R.layout.dailog_power)
                .backgroundColorRes(R.color.colorTransparent)
                .cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false)
                .bindData(new AnyLayer.IDataBinder() {
                    @Override
                    public void bind(AnyLayer anyLayer) {
                        TextView textView = (TextView) anyLayer.getView(R.id.power_text_info);
                        // The text is rebuilt on each bind, and its spans keep the activity so
                        // that tapping a link can open a protocol page.
                        textView.setText(getPrivacyContent(activity));
                        // 设置行间距
                        textView.setLineSpacing(Utils.dp2px(activity, 3), 1f);
                        // 设置可点击
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                })
                .onClickToDismiss(new AnyLayer.OnLayerClickListener() {
                    @Override
                    public void onClick(AnyLayer anyLayer, View v) {
                        if (submitListener != null) submitListener.onAgree(anyLayer);
                    }
                }, R.id.power_btn_agree)
                .onClickToDismiss(new AnyLayer.OnLayerClickListener() {
                    @Override
                    public void onClick(AnyLayer anyLayer, View view) {
                        // The current layer is dismissed before the tips dialog is shown, so only
                        // one consent dialog is on screen at a time.
                        anyLayer.dismiss();
                        openPrivacyTipsView(activity, submitListener);
                    }
                }, R.id.power_btn_disagree)
                .show();
    }

    /**
     * This is the second step of the consent flow. Agree calls onAgree when a listener is given,
     * and the other button calls onDiagree, which leaves the choice between basic mode and exiting
     * to the caller.
     */
    public static void openPrivacyTipsView(final XPageActivity activity, final PowerListener submitListener) {
        AnyLayer.with(activity)
                .contentView(R.layout.dailog_power2)
                .backgroundColorRes(R.color.colorTransparent)
                .cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false)
                .bindData(new AnyLayer.IDataBinder() {
                    @Override
                    public void bind(AnyLayer anyLayer) {
                        TextView textView = (TextView) anyLayer.getView(R.id.power_text_info);
                        // The tip text needs the layer and the listener because its inline link
                        // dismisses this layer and reopens the first dialog.
                        textView.setText(getPrivacyTipsContent(activity, anyLayer, submitListener));
                        // 设置行间距
                        textView.setLineSpacing(Utils.dp2px(activity, 3), 1f);
                        // 设置可点击
                        textView.setMovementMethod(LinkMovementMethod.getInstance());

                        // dailog_power2 uses the same button ids as the first dialog, so the click
                        // handlers below bind to those ids. Only the labels are replaced here: a
                        // basic-mode label and an agree-and-continue label.
                        Button btnCancle = (Button) anyLayer.getView(R.id.power_btn_disagree);
                        btnCancle.setText("仅使用基本功能模式");
                        Button btnAgree = (Button) anyLayer.getView(R.id.power_btn_agree);
                        btnAgree.setText("同意并继续");
                    }
                })
                .onClickToDismiss(new AnyLayer.OnLayerClickListener() {
                    @Override
                    public void onClick(AnyLayer anyLayer, View v) {
                        if (submitListener != null) submitListener.onAgree(anyLayer);
                    }
                }, R.id.power_btn_agree)
                .onClickToDismiss(new AnyLayer.OnLayerClickListener() {
                    @Override
                    public void onClick(AnyLayer anyLayer, View view) {
                        submitListener.onDiagree(anyLayer);
                    }
                }, R.id.power_btn_disagree)
                .show();
    }

    /**
     * Builds the notice: an intro sentence with the user-agreement and privacy-policy links
     * embedded, then four numbered paragraphs on microphone use, storage use, the right to refuse
     * permissions and clipboard use, each ending in a newline.
     */
    private static SpannableStringBuilder getPrivacyContent(final XPageActivity activity) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("本个人信息保护指引将通过")
                .append(getServiceLink(activity, "http://app.protocol-site.example/audio_account_protocol.html"))
                .append("与")
                .append(getPrivacyLink(activity, "http://app.protocol-site.example/audio_privacy_protocol.html"))
                .append("帮助你了解我们如何收集、处理个人信息\n")
                .append("1.我们会申请麦克风权限，用于录音机和实时语音翻译功能。另外音频文件转文字也会使用麦克风功能以便音频播放时输出波形图。\n")
                .append("2.我们会申请相册（存储）权限，用于保存您的录音、导入的音视频文件、视频文件。\n")
                .append("3.上述权限以及麦克风、相册（存储）等权限均不会默认或强制开启收集信息。你有权拒绝开启，拒绝授权不会影响APP提供基本功能服务。\n")
                .append("4.为实现信息分享、第三方登录、参加相关活动、综合统计分析等目的所必需，我们可能会调用剪切板并使用与功能相关的最小必要信息（口令、连接、统计参数等）\n");
        return spannableStringBuilder;
    }

    private static SpannableStringBuilder getPrivacyTipsContent(final XPageActivity activity, AnyLayer anyLayer, PowerListener submitListener) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // The app name is read from resources at call time and inserted into the closing sentence.
        // The middle part is the clickable link back to the full notice.
        spannableStringBuilder.append("如果你不同意")
                .append(getPrivacyTipLink(activity, anyLayer, submitListener))
                .append("，我们将无法为你提供" + ResUtils.getString(R.string.app_name) + "APP完整功能，你可以现在使用基本功能模式或直接退出应用");
        return spannableStringBuilder;
    }

    /**
     * 获取用户协议的spannableString
     */
    private static SpannableString getServiceLink(final XPageActivity activity, String url) {
        // The shown title is the resource string wrapped in Chinese book-title brackets. The span
        // covers the whole string, from index 0 to its length.
        final String linkContent = "《" + ResUtils.getString(R.string.public_user_protocol) + "》";
        final SpannableString spannableString = new SpannableString(linkContent);
        spannableString.setSpan(new NoLineCllikcSpan() {
            @Override
            public void onClick(View widget) {
                // false selects the user-agreement title in gotoProtocol, and true requests the
                // immersive page.
                gotoProtocol(activity, false, true);
            }
        }, 0, linkContent.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 获取隐私政策的spannableString
     */
    private static SpannableString getPrivacyLink(final XPageActivity activity, String url) {
        final String linkContent = "《" + ResUtils.getString(R.string.public_privacy_protocol) + "》";
        final SpannableString spannableString = new SpannableString(linkContent);
        spannableString.setSpan(new NoLineCllikcSpan() {
            @Override
            public void onClick(View widget) {
                // true selects the privacy-policy title.
                gotoProtocol(activity, true, true);
            }
        }, 0, linkContent.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    /**
     * Unlike the two protocol links, this one opens no page. It replaces the tips dialog with the
     * full notice and passes on the same listener, so the final choice still reaches it.
     */
    private static SpannableString getPrivacyTipLink(final XPageActivity activity, final AnyLayer anyLayer, final PowerListener submitListener) {
        final String linkContent = "个人信息保护指引";
        final SpannableString spannableString = new SpannableString(linkContent);
        spannableString.setSpan(new NoLineCllikcSpan() {
            @Override
            public void onClick(View widget) {
                anyLayer.dismiss();
                openPrivacyView(activity, submitListener);
            }
        }, 0, linkContent.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Opens ProtocolFragment in a new BaseActivity, passing the page title under
     * key_protocol_title and the immersive flag under key_is_immersive. isPrivacy only chooses
     * which of the two title strings is sent.
     */
    public static void gotoProtocol(XPageActivity activity, boolean isPrivacy, boolean isImmersive) {
        PageOption.to(ProtocolFragment.class)
                .setNewActivity(true, BaseActivity.class)
                .putString("key_protocol_title", ResUtils.getString(isPrivacy ? R.string.public_privacy_protocol : R.string.public_user_protocol))
                .putBoolean("key_is_immersive", isImmersive)
                .open(activity);
    }


    /**
     * onAgree comes from the agree button of either dialog. onDiagree comes only from the
     * basic-mode button of the tips dialog, because declining the first dialog opens the tips
     * dialog instead of calling back.
     */
    public interface PowerListener {
        void onAgree(AnyLayer anyLayer);

        void onDiagree(AnyLayer anyLayer);
    }
}
