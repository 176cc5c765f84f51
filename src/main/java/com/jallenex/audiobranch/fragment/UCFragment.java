/*
 * Drives the user-centre screen, which shows either a logged-out state or the signed-in account's
 * VIP status, balance, nickname and ID. reload picks the state from Constants.loginUser: with no
 * user it resets the views at once, otherwise it fetches the account through
 * ApiService.getBaseConfig and fills the views in the callback. Pull-to-refresh calls reload. The
 * single onClick handler routes the bound buttons to login, recharge, the about and feedback
 * pages, a logout confirmation, a clipboard copy or a deletion tip. logout calls the server,
 * clears the in-memory and stored user, then calls reload again so the screen falls into the
 * logged-out branch.
 */
package com.jallenex.audiobranch.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.jallenex.audiobranch.AppGlobal;
import com.jallenex.audiobranch.Constants;
import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.adapter.entity.UserInfo;
import com.jallenex.audiobranch.core.BaseFragment;
import com.jallenex.audiobranch.core.http.ApiService;
import com.jallenex.audiobranch.core.http.HttpCallBack;
import com.jallenex.audiobranch.fragment.other.CompanyFragment;
import com.jallenex.audiobranch.fragment.other.MessageFragment;
import com.jallenex.audiobranch.utils.SPUtils;
import com.jallenex.audiobranch.utils.Utils;
import com.jallenex.audiobranch.utils.XToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.DialogLoader;
import com.xuexiang.xui.widget.imageview.RadiusImageView;
import com.xuexiang.xutil.app.AppUtils;
import com.xuexiang.xutil.common.StringUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

@Page
public class UCFragment extends BaseFragment {


    private static final String TAG = UCFragment.class.getSimpleName();
    @BindView(R.id.uc_refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.uc_img_head)
    RadiusImageView imgHead;
    @BindView(R.id.uc_img_vip)
    ImageView imgVip;
    @BindView(R.id.uc_txt_nickname)
    TextView txtNickname;
    @BindView(R.id.uc_txt_userid)
    TextView txtUserID;
    @BindView(R.id.uc_layout_btn)
    LinearLayout layoutBtn;
    @BindView(R.id.uc_btn_regin)
    Button btnRegin;
    @BindView(R.id.uc_btn_login)
    Button btnLogin;
    @BindView(R.id.uc_menu_logout)
    RelativeLayout layoutOut;
    @BindView(R.id.mine_list_delete)
    RelativeLayout layoutDelete;
    @BindView(R.id.uc_txt_version)
    TextView mVersionTextView;
    @BindView(R.id.uc_layout_buy)
    LinearLayout btnBuy;
    @BindView(R.id.uc_txt_viptime)
    TextView txtViptime;
    @BindView(R.id.uc_txt_buytitle)
    TextView txtBuyTitle;
    @BindView(R.id.uc_txt_coin_num)
    TextView txtCoinNum;

    /**
     * Pixel size used to override Glide's decode size for the avatar; the raw 64 only applies
     * until initViews replaces it.
     */
    private int size = 64;

    @Override
    protected void initViews() {
        // Converts 64 dp to pixels for the current screen so the avatar request matches the
        // on-screen size.
        size = Utils.dip2px(64);
        mVersionTextView.setText(String.format("V%s", AppUtils.getAppVersionName()));
        // initViews does not load account data itself; only this listener calls reload here.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                reload();
                // The refresh spinner stops as soon as reload returns, before any network reply;
                // the loading dialog that reload shows covers the rest of the wait.
                refreshLayout.finishRefresh();
            }
        });
    }

    public void reload() {
        // A null login user means logged out, so every field is reset locally and no request is
        // made.
        if (Constants.loginUser == null) {
            Glide.with(getContext()).load(R.drawable.ic_uc_unlogin_head).override(size, size).into(imgHead);
            txtNickname.setVisibility(View.GONE);
            txtNickname.setText("");
            txtUserID.setVisibility(View.GONE);
            txtUserID.setText("");
            //登出按钮
            layoutOut.setVisibility(View.GONE);
            layoutDelete.setVisibility(View.GONE);
            //注册登录
            layoutBtn.setVisibility(View.VISIBLE);
            //vip
            imgVip.setVisibility(View.GONE);
            txtViptime.setText("non-VIP");
            txtBuyTitle.setText(getResources().getString(R.string.public_buy_coin));
            txtCoinNum.setText("0");
        } else {
            // The matching hideLoaing sits at the end of the callback outside the success check,
            // so the dialog closes for any response code.
            showLoaing("");
            ApiService.getBaseConfig(0, 0, new ApiService.HttpUserCallback() {
                @Override
                public void onCallback(int code, UserInfo user) {
                    // Only code 1 with a non-null user updates the views; any other reply leaves
                    // the screen as it was.
                    if (code == 1 && user != null) {
                        try {
                            // A flag of 1 marks an active VIP and shows the badge; any other value
                            // shows the non-VIP text.
                            if (user.getVipIsValid() == 1) {
                                imgVip.setVisibility(View.VISIBLE);
                                txtBuyTitle.setText(getResources().getString(R.string.public_buy_coin));
                                // With an empty VIP time the expiry text keeps its previous value.
                                if (!StringUtils.isEmpty(user.getVipTime())) {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                    // parse reads only the leading date, so any trailing time part
                                    // is dropped and just yyyy-MM-dd is shown; a ParseException
                                    // jumps to the empty catch and skips every view update after
                                    // this point.
                                    String showDate = new SimpleDateFormat("yyyy-MM-dd").format(sdf.parse(user.getVipTime()));
                                    txtViptime.setText(showDate);
                                }
                            } else {
                                imgVip.setVisibility(View.GONE);
                                txtBuyTitle.setText(getResources().getString(R.string.public_buy_coin));
                                txtViptime.setText("non-VIP");
                            }
                            //余额
                            txtCoinNum.setText(user.getVipMM() + "");
                            //登录成功
                            Glide.with(getContext()).load(R.drawable.ic_uc_headphoto).override(size, size).into(imgHead);
                            //昵称
                            txtNickname.setVisibility(View.VISIBLE);
                            //登出按钮
                            layoutOut.setVisibility(View.VISIBLE);
                            layoutDelete.setVisibility(View.VISIBLE);
                            //ID
                            txtUserID.setVisibility(View.VISIBLE);
                            // Falls back to the email address when the nickname is empty.
                            txtNickname.setText(StringUtils.isEmpty(user.getNickName()) ? user.getEmail() : user.getNickName());
                            txtUserID.setText("ID:" + user.getId());
                            //注册登录
                            layoutBtn.setVisibility(View.GONE);
                        } catch (Exception ex) {

                        }
                    }
                    hideLoaing();
                }
            });
        }
    }

    /**
     * Each of these eight ids is wired to this method by the generated binding, so a new clickable
     * id must be added here and there.
     */
    @OnClick({R.id.uc_btn_regin, R.id.uc_btn_login, R.id.uc_menu_logout, R.id.uc_menu_feedback, R.id.uc_menu_wx, R.id.uc_menu_about, R.id.uc_layout_buy, R.id.mine_list_delete})
    public void onClick(View view) {
        switch (view.getId()) {
            // Register and login both open the same login flow.
            case R.id.uc_btn_regin:
            case R.id.uc_btn_login:
                openLogin();
                break;
            case R.id.uc_layout_buy:
                openRecharge();
                break;
            case R.id.uc_menu_about:
                openNewPage(CompanyFragment.class);
                break;
            case R.id.uc_menu_feedback:
                openNewPage(MessageFragment.class);
                break;
            case R.id.uc_menu_logout:
                // Only the "yes" button calls logout; "no" just closes the dialog.
                DialogLoader.getInstance().showConfirmDialog(
                        getContext(),
                        getResources().getString(R.string.login_confirm_logout),
                        getResources().getString(R.string.public_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                logout();
                            }
                        },
                        getResources().getString(R.string.public_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                break;
            // Copies a fixed support text to the system clipboard and confirms with a toast.
            case R.id.uc_menu_wx:
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("Label", "support_desk_example");
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                XToastUtils.success((getString(R.string.login_copy_wx_success)));
                break;
            case R.id.mine_list_delete:
                // Account deletion only shows an information dialog; no request is sent.
                DialogLoader.getInstance().showTipDialog(getContext(), getString(R.string.public_dialog_alert_title), getString(R.string.uc_detete_tips), getString(R.string.public_sure));
                break;
        }
    }

    /**
     * Sends the logout as a GET request described entirely by the params map, with a loading
     * dialog shown until the reply arrives.
     */
    private void logout() {
        showLoaing("");
        Map<String, Object> params = new HashMap<>();
        params.put("loading", 1);
        params.put("isApp", true);
        params.put("url", "/api/user/logout");
        params.put("method", "get");
        ApiService.request(params, new HttpCallBack() {
            @Override
            public void onResult(Message msg) {
                // On success the in-memory user and the persisted "SP_KEY_USER" entry are both
                // cleared before reload, so reload takes its logged-out branch and the user is not
                // restored from storage.
                if (msg.what == 1) {
                    Constants.loginUser = null;
                    SPUtils.remove(AppGlobal.getInstance(), "SP_KEY_USER");
                    reload();
                } else {
                    // On failure the server message in msg.obj is shown and the login state is
                    // kept.
                    XToastUtils.error(String.valueOf(msg.obj));
                }
                hideLoaing();
            }
        });
    }

    @Override
    protected TitleBar initTitle(String title, View.OnClickListener onClickListener) {
        // Returns no TitleBar, so this page has no title bar from the base class.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_u_c;
    }

    /**
     * Only delegates to the superclass; no refresh happens on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


}
