/*
 * Shows a feedback form screen with its header and settings button made visible, and sends the
 * entered text to the server. The settings button opens PowerDescFragment. Submit checks that the
 * contact field is a mobile number, email or Weixin ID and that the content has at least ten
 * characters. It then posts a type-1 feedback JSON to /api/user/feedback, with the button disabled
 * until the response callback re-enables it on the UI thread. A successful response clears the
 * content; any failure shows an error toast.
 */
package com.jallenex.audiobranch.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.core.BaseActivity;
import com.jallenex.audiobranch.core.http.ApiService;
import com.jallenex.audiobranch.core.http.HttpCallBack;
import com.jallenex.audiobranch.fragment.other.PowerDescFragment;
import com.jallenex.audiobranch.utils.Utils;
import com.jallenex.audiobranch.utils.XToastUtils;
import com.xuexiang.xaop.annotation.SingleClick;
import com.xuexiang.xui.widget.edittext.MultiLineEditText;
import com.xuexiang.xutil.common.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlyBaseActivity extends BaseActivity {

    @BindView(R.id.feedback_et_content)
    MultiLineEditText etContent;

    @BindView(R.id.feedback_submit)
    Button btnSubmit;

    @BindView(R.id.message_layout_head)
    RelativeLayout layoutHead;

    @BindView(R.id.basefun_btn_set)
    ImageButton btnSet;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    @BindView(R.id.et_phone_number)
    EditText etPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutHead.setVisibility(View.VISIBLE);
        btnSet.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @SingleClick
    @OnClick({R.id.feedback_submit, R.id.basefun_btn_set})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.basefun_btn_set:
                openNewPage(PowerDescFragment.class);
                break;
            case R.id.feedback_submit:
                String phone = etPhoneNumber.getText().toString();
                // Checks run in order and stop at the first failure, each with its own toast:
                // empty contact, bad contact format, empty content, content under ten characters.
                if (StringUtils.isEmpty(phone)) {
                    XToastUtils.toast(getResources().getString(R.string.message_links_tips));
                    return;
                }

                if (!(Utils.isMobile(phone) || Utils.isEmail(phone) || Utils.isWeixin(phone))) {
                    XToastUtils.toast(getResources().getString(R.string.message_link_type_error));
                    return;
                }

                if (StringUtils.isEmpty(etContent.getContentText())) {
                    XToastUtils.toast(getResources().getString(R.string.message_submit_empty));
                    return;
                }

                // Example: nine characters of content is rejected, while ten passes.
                if (etContent.getContentText().length() < 10) {
                    XToastUtils.toast(getResources().getString(R.string.message_submit_fail));
                    return;
                }
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("url", "/api/user/feedback");
                    params.put("method", "post");
                    try {
                        JSONObject json = new JSONObject();
                        json.put("type", 1);
                        json.put("contentId", 0);
                        json.put("contacts", etPhoneNumber.getText());
                        json.put("data", etContent.getContentText());
                        // If building the JSON throws, the error is only printed and the request
                        // goes out without a "data" entry.
                        params.put("data", json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Disabled before sending so a repeat tap cannot submit twice; both outcomes
                    // of the callback turn it back on.
                    btnSubmit.setEnabled(false);
                    ApiService.request(params, new HttpCallBack() {
                        @Override
                        public void onResult(Message msg) {
                            // The callback's thread is not assumed to be the main thread, so view
                            // changes and toasts are posted to it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btnSubmit.setEnabled(true);
                                    if (msg.what == 1) {
                                        XToastUtils.success(getResources().getString(R.string.message_submit_success));
                                        // Only the content is cleared; the contact stays filled in
                                        // for the next submission.
                                        etContent.setContentText("");
                                    } else {
                                        XToastUtils.toast(getResources().getString(R.string.message_submit_error));
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    // Any exception while building or sending the request shows the same toast as
                    // a failed response.
                    XToastUtils.toast(getResources().getString(R.string.message_submit_error));
                }
                break;
        }
    }
}
