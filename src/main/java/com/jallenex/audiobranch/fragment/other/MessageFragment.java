/*
 * Collects user feedback and posts it to the server. initViews hides the settings button and
 * header; a click on submit checks the contact and the message text, builds a request map holding
 * the path, the method and a JSON body, disables the button and hands the map to ApiService. The
 * callback switches to the UI thread, re-enables the button, and either shows success and leaves
 * the page or logs the reply and shows an error. MessageFragment_ViewBinding fills and clears the
 * view fields, which is why the callback checks btnSubmit for null.
 */
package com.jallenex.audiobranch.fragment.other;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.core.BaseFragment;
import com.jallenex.audiobranch.core.http.ApiService;
import com.jallenex.audiobranch.core.http.HttpCallBack;
import com.jallenex.audiobranch.utils.Utils;
import com.jallenex.audiobranch.utils.XToastUtils;
import com.xuexiang.xaop.annotation.SingleClick;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.edittext.MultiLineEditText;
import com.xuexiang.xutil.XUtil;
import com.xuexiang.xutil.common.StringUtils;
import com.xuexiang.xutil.common.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Page
public class MessageFragment extends BaseFragment {

    private static final String TAG = "FeedbackFragment";

    @BindView(R.id.et_phone_number)
    EditText etPhoneNumber;
    @BindView(R.id.feedback_et_content)
    MultiLineEditText etContent;
    @BindView(R.id.feedback_submit)
    Button btnSubmit;
    @BindView(R.id.basefun_btn_set)
    ImageButton btnSet;
    @BindView(R.id.message_layout_head)
    RelativeLayout layoutHead;

    @Override
    protected TitleBar initTitle(String title, View.OnClickListener listener) {
        // The base gets an empty title, and the feedback string is then set on the returned
        // TitleBar.
        TitleBar titleBar = super.initTitle("", listener);
        titleBar.setTitle(getResources().getString(R.string.uc_feedback));
        return titleBar;
    }

    @Override
    protected void initViews() {
        btnSet.setVisibility(View.GONE);
        layoutHead.setVisibility(View.GONE);
    }

    @SingleClick
    @OnClick(R.id.feedback_submit)
    public void onViewClicked(View view) {
        // Only the submit id is bound to this handler.
        if (view.getId() == R.id.feedback_submit) {
            String contacts = etPhoneNumber.getText().toString();
            // Checks run in order and stop at the first failure with its own toast: empty contact,
            // contact not a mobile number, email or Weixin id, empty content, then content shorter
            // than ten characters.
            if (StringUtils.isEmpty(contacts)) {
                XToastUtils.toast(getResources().getString(R.string.message_links_tips));
                return;
            }
            // The empty branch means the contact passes when any one of the three formats matches.
            if (Utils.isMobile(contacts) || Utils.isEmail(contacts) || Utils.isWeixin(contacts)) {
            } else {
                XToastUtils.toast(getResources().getString(R.string.message_link_type_error));
                return;
            }
            String data = etContent.getContentText();
            if (StringUtils.isEmpty(data)) {
                XToastUtils.toast(getResources().getString(R.string.message_submit_empty));
                return;
            }
            // Length counts UTF-16 chars, so a nine-character message is refused and a
            // ten-character one passes.
            if (data.length() < 10) {
                XToastUtils.toast(getResources().getString(R.string.message_submit_fail));
                return;
            }
            try {
                Map<String, Object> map = new HashMap<>();
                // The map describes the request to ApiService: a relative path, the HTTP verb and,
                // under data, the JSON body.
                map.put("url", "/api/user/feedback");
                map.put("method", "post");
                try {
                    JSONObject json = new JSONObject();
                    // type and contentId are fixed at 1 and 0 for every submission; contacts and
                    // data carry the user's input.
                    json.put("type", 1);
                    json.put("contentId", 0);
                    json.put("contacts", etPhoneNumber.getText());
                    json.put("data", etContent.getContentText());
                    map.put("data", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // disable while the request is running
                btnSubmit.setEnabled(false);
                ApiService.request(map, new HttpCallBack() {
                    @Override
                    public void onResult(Message message) {
                        // The view updates run on the UI thread, whatever thread delivered the
                        // result.
                        XUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The page may have gone (views unbound) before the answer came.
                                if (btnSubmit == null) {
                                    return;
                                }
                                btnSubmit.setEnabled(true);
                                // what == 1 marks success; any other value counts as failure, and
                                // obj is logged.
                                if (message.what == 1) {
                                    XToastUtils.success(getResources().getString(R.string.message_submit_success));
                                    popToBack();
                                } else {
                                    Logger.iTag(TAG, message.obj.toString());
                                    XToastUtils.toast(getResources().getString(R.string.message_submit_error));
                                }
                            }
                        });
                    }
                });
            } catch (Exception e) {
                // Catches exceptions thrown while building or sending the request, not failures
                // reported later through the callback.
                XToastUtils.toast(getResources().getString(R.string.message_submit_error));
                Logger.eTag(TAG, e);
            }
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
        return R.layout.fragment_message;
    }
}
