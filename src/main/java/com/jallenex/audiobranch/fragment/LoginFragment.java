/*
 * Runs the sign-in page, which logs in or registers with a phone number and a verify code, or
 * hands off to WeChat login. Taps arrive in onViewClicked, which validates the fields and calls
 * getVerifyCode, loginRegByPhone or wxLogin. Server replies come back through
 * HttpCallBack.onResult. A successful phone login builds a UserInfo and publishes it to both
 * SPUtils and Constants.loginUser under ApiService.lockuser, then leaves the page. The WeChat path
 * only sends an auth request through the shared Constants.wx_api; this page never reads the reply,
 * but onResume leaves the page whenever Constants.loginUser is set.
 */
package com.jallenex.audiobranch.fragment;

import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.OnClick;

import com.jallenex.audiobranch.AppGlobal;
import com.jallenex.audiobranch.Constants;
import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.adapter.entity.UserInfo;
import com.jallenex.audiobranch.core.BaseFragment;
import com.jallenex.audiobranch.core.http.ApiService;
import com.jallenex.audiobranch.core.http.HttpCallBack;
import com.jallenex.audiobranch.fragment.other.ProtocolFragment;
import com.jallenex.audiobranch.utils.SPUtils;
import com.jallenex.audiobranch.utils.SettingUtils;
import com.jallenex.audiobranch.utils.XToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xuexiang.xaop.annotation.SingleClick;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xui.utils.CountDownButtonHelper;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;
import com.xuexiang.xui.widget.edittext.materialedittext.MaterialEditText;
import com.xuexiang.xutil.common.StringUtils;
import com.xuexiang.xutil.common.logger.Logger;
import com.xuexiang.xutil.resource.ResUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆/注册
 *
 */
@Page
public class LoginFragment extends BaseFragment {
    /**
     * Enforced in order: the protocol checkbox must be ticked for both login paths, but not for
     * requesting a verify code. Server calls pass isApp, url and method (plus data for POST) to
     * ApiService.request, and each result is checked with msg.what == 1 meaning success.
     */
    private static final String TAG = "LoginFragment";
    /**
     * Its checked state gates both login buttons, and each change is also written through
     * SettingUtils.
     */
    @BindView(R.id.cb_protocol)
    CheckBox cbProtocol;
    @BindView(R.id.et_phone_number)
    MaterialEditText etPhoneNumber;
    @BindView(R.id.et_verify_code)
    MaterialEditText etVerifyCode;
    @BindView(R.id.btn_get_verify_code)
    RoundButton btnGetVerifyCode;
    @BindView(R.id.btn_login)
    RoundButton btnLogin;

    /**
     * Created in initViews with a count of 60 and started only after the server accepts a
     * verify-code request, so it stays null until the views are set up.
     */
    private CountDownButtonHelper mCountDownHelper;

    @Override
    protected TitleBar initTitle(String title, View.OnClickListener listener) {
        // Passing an empty title and then setting it empty again keeps the bar and its click
        // listener but shows no text, whatever title the page would get.
        TitleBar titleBar = super.initTitle("", listener);
        titleBar.setTitle("");
        return titleBar;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    protected void initViews() {
        mCountDownHelper = new CountDownButtonHelper(btnGetVerifyCode, 60);
        cbProtocol.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // A tick stores 1 and an untick stores 2. Nothing is written until the user actually
            // changes the box, so the initial state is not saved here.
            SettingUtils.setIsAgreePrivacy(isChecked ? 1 : 2);
        });
    }

    private void getVerifyCode(String phone) {
        // The loading view is closed by hideLoaing in the callback, and also by the pause, resume
        // and destroy hooks if the page changes state first.
        showLoaing("");
        Map<String, Object> param = new HashMap<>();
        param.put("isApp", true);
        // The phone number goes into the query string, so this GET request carries no data entry.
        param.put("url", "/api/user/sendAppVerifyCode?mobile=" + phone);
        param.put("method", "get");
        ApiService.request(param, new HttpCallBack() {
            @Override
            public void onResult(Message msg) {
                hideLoaing();
                // Only success starts the countdown and shows the toast. Any other result just
                // closes the loading view without a message, and the button stays usable for
                // another try.
                switch (msg.what) {
                    case 1:
                        mCountDownHelper.start();
                        XToastUtils.toast(getResources().getString(R.string.login_send_verify_code));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Logs in or registers by phone. On success it stores the user and returns to the previous
     * page. On failure it shows msg.obj as the error text.
     */
    private void loginRegByPhone(String phone, String verifyCode) {
        showLoaing("");
        Map<String, Object> param = new HashMap<>();
        param.put("isApp", true);
        param.put("url", "/api/user/loginByMobile");
        try {
            JSONObject js = new JSONObject();
            js.put("mobile", phone);
            js.put("verifyCode", verifyCode);
            param.put("data", js);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The method is set to post because the credentials travel as the JSON body under data,
        // not in the URL.
        param.put("method", "post");

        ApiService.request(param, new HttpCallBack() {
            @Override
            public void onResult(Message msg) {
                hideLoaing();
                switch (msg.what) {
                    case 1:
                        // On success msg.obj carries the user JSON object.
                        JSONObject jb = ((JSONObject) msg.obj);
                        try {
                            UserInfo user = new UserInfo();
                            user.setIsLogin(1);
                            // getString and getInt throw JSONException for a missing key. The
                            // catch then logs it and shows a failure, no user is stored or
                            // published, and the page stays open.
                            user.setVipTime(jb.getString("vipTime"));
                            user.setVipIsValid(jb.getInt("vipIsValid"));
                            user.setSessionid(jb.getString("sessionid"));
                            user.setId(jb.getInt("id"));
                            user.setAppId(jb.getInt("appId"));
                            user.setMobile(jb.getString("mobile"));
                            user.setEmail(jb.getString("email"));
                            user.setNickName(jb.getString("nickName"));
                            user.setIntro(jb.getString("intro"));
                            String amount = jb.getString("points");
                            // Non-empty text other than "null" is parsed as an integer, and
                            // anything else becomes 0. For example, "120" gives 120, while "" or
                            // "null" gives 0. vipMm below follows the same rule.
                            user.setCoinAmount(!StringUtils.isEmpty(amount) && !"null".equals(amount) ? Integer.valueOf(amount) : 0);
                            String vipMm = jb.getString("vipMm");
                            user.setVipMM(!StringUtils.isEmpty(vipMm) && !"null".equals(vipMm) ? Integer.valueOf(vipMm) : 0);
                            user.setShortVipTime(jb.getString("vipTime"));
                            user.setFullVipTime(jb.getString("vipTime"));
                            user.setAvatar(jb.getString("avatarUrl"));
                            // The stored copy and the in-memory user are replaced inside one block
                            // on the shared lock, so code that synchronizes on ApiService.lockuser
                            // sees both change together.
                            synchronized (ApiService.lockuser) {
                                SPUtils.put(AppGlobal.getInstance(), "SP_KEY_USER", user);
                                Constants.loginUser = user;
                            }
                        } catch (JSONException e) {
                            Logger.eTag(TAG, e);
                            XToastUtils.error(R.string.public_fail_tips);
                            break;
                        }

                        // This line is reached only when every field parsed; the break in the
                        // catch skips it.
                        popToBack();
                        Logger.iTag(TAG, "登陆成功！");
                        break;
                    default:
                        // On failure msg.obj is shown as text. String.valueOf turns a null obj
                        // into the text "null" instead of throwing.
                        XToastUtils.error(String.valueOf(msg.obj));
                        break;
                }
            }
        });
    }

    private void wxLogin() {
        // The API object is created and registered only on first use and then kept in Constants
        // for every later call.
        if (null == Constants.wx_api) {
            Constants.wx_api = WXAPIFactory.createWXAPI(AppGlobal.getInstance(), "YOUR_WX_APP_ID", true);
            Constants.wx_api.registerApp("YOUR_WX_APP_ID");
        }
        // Without the WeChat app installed the user only gets a notice; no request is sent and no
        // loading view is shown.
        if (!Constants.wx_api.isWXAppInstalled()) {
            XToastUtils.info(getResources().getString(R.string.public_install_nowx));
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_jallenex";
            Constants.wx_api.sendReq(req);
            // Loading is shown after the request leaves. Switching to WeChat pauses this page, and
            // onPause and onResume both call hideLoaing, so the spinner does not outlive the round
            // trip.
            showLoaing("");
        }
    }

    private void onLoginSuccess(){
        // Constants.loginUser is the only check, so a user set by any path, WeChat included,
        // closes this page.
        if (Constants.loginUser != null) {
            popToBack();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        Logger.iTag(TAG, "=================onResume==================");
        super.onResume();
        // The login check runs before hideLoaing. Returning from WeChat with a user set pops the
        // page, and the loading view is still cleared either way.
        onLoginSuccess();
        hideLoaing();
    }

    @Override
    public void onPause() {
        Logger.iTag(TAG, "=================onPause==================");
        super.onPause();
        hideLoaing();
    }

    @Override
    public void onDestroy() {
        Logger.iTag(TAG, "=================onDestroy==================");
        hideLoaing();
        super.onDestroy();
    }

    @SingleClick
    @OnClick({R.id.btn_get_verify_code, R.id.btn_login, R.id.tv_user_protocol, R.id.tv_privacy_protocol, R.id.btn_login_wx})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_get_verify_code:
                // A verify code needs only a valid phone number.
                if (etPhoneNumber.validate()) {
                    getVerifyCode(etPhoneNumber.getEditValue());
                }
                break;
            case R.id.btn_login:
                if (!cbProtocol.isChecked()) {
                    XToastUtils.toast(getResources().getString(R.string.login_unagree_protocol));
                    return;
                }
                // The && stops at the phone field, so if the phone is invalid the verify code
                // field is not validated and shows no error yet.
                if (etPhoneNumber.validate() && etVerifyCode.validate()) {
                    loginRegByPhone(etPhoneNumber.getEditValue(), etVerifyCode.getEditValue());
                }
                break;
            case R.id.btn_login_wx:
                if (!cbProtocol.isChecked()) {
                    XToastUtils.toast(getResources().getString(R.string.login_unagree_protocol));
                    return;
                }
                wxLogin();
                break;
            case R.id.tv_user_protocol:
                // Both protocol links open the same ProtocolFragment; only the title passed under
                // "key_protocol_title" differs.
                openNewPage(ProtocolFragment.class, "key_protocol_title", ResUtils.getString(R.string.public_user_protocol));
                break;
            case R.id.tv_privacy_protocol:
                openNewPage(ProtocolFragment.class, "key_protocol_title", ResUtils.getString(R.string.public_privacy_protocol));
                break;
            default:
                break;
        }
    }
}
