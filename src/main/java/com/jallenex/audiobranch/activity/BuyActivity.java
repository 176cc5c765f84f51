/*
 * Base purchase screen: it shows a three-column grid of packages with the price lines of the
 * chosen package below, lets the user pick WeChat or Alipay, then creates an order and starts that
 * payment. setHeadTiltle and initPackage are empty here, and subclasses fill the title and the
 * package list. The choice lives in two places: checkedPackage on the activity, and the pay way in
 * the shared Constants.checkedWays, which setPayType picks from Constants.waysList by name. The
 * pay button runs createOrder, and its reply supplies the order number and amount passed to wxPay
 * or aliPay. The loading dialog shown before the payment step is hidden inside wxPay and aliPay,
 * not in createOrder.
 */
package com.jallenex.audiobranch.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.jallenex.audiobranch.AppGlobal;
import com.jallenex.audiobranch.Constants;
import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.adapter.base.PackagesAdapter;
import com.jallenex.audiobranch.adapter.base.SubPayPricesAdapter;
import com.jallenex.audiobranch.adapter.entity.BuyPackage;
import com.jallenex.audiobranch.adapter.entity.PayWays;
import com.jallenex.audiobranch.adapter.entity.UserInfo;
import com.jallenex.audiobranch.core.BaseActivity;
import com.jallenex.audiobranch.core.http.ApiService;
import com.jallenex.audiobranch.core.http.HttpCallBack;
import com.jallenex.audiobranch.pay.AliPay;
import com.jallenex.audiobranch.pay.WchatPay;
import com.jallenex.audiobranch.utils.Utils;
import com.jallenex.audiobranch.utils.XToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyActivity extends BaseActivity {

    private static final String TAG = "BuyActivity";

    @BindView(R.id.info_recycler_view)
    SwipeRecyclerView recyclerViewinfo;

    @BindView(R.id.buy_recycler_view)
    SwipeRecyclerView recyclerView;

    @BindView(R.id.buy_tv_head_title)
    TextView tvHeadTiltle;

    @BindView(R.id.pay_rb_wx)
    RadioButton radioButtonWx;

    @BindView(R.id.pay_rb_ali)
    RadioButton radioButtonAli;

    /**
     * Filled by subclasses: mAdapter holds the package grid and mSubPayPricesAdapter the price
     * lines of the chosen package.
     */
    protected PackagesAdapter mAdapter;
    protected SubPayPricesAdapter mSubPayPricesAdapter;
    /**
     * This is the package createOrder will buy. It stays null until the user clicks a package or a
     * subclass preselects one, and createOrder will not go on while it is null.
     */
    protected BuyPackage checkedPackage;

    /**
     * Clicking a package makes it the one to buy and swaps the lower list to its sub prices. The
     * pay way is left as it was.
     */
    private PackagesAdapter.PackagesAdapterListener mPackagesAdapterListener = new PackagesAdapter.PackagesAdapterListener() {
        @Override
        public void onClicked(BuyPackage aPackage, int position) {
            checkedPackage = aPackage;
            mSubPayPricesAdapter.refresh(aPackage.getSubPayPrices());
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_buy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hook for the title, empty here and set by subclasses such as the coin screen.
        setHeadTiltle();

        // With three columns and every span size 1, the packages sit three to a row; for example,
        // five packages give rows of 3 and 2.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter gets the listener above, so a package click reaches checkedPackage.
        this.mAdapter = new PackagesAdapter(recyclerView, mPackagesAdapterListener);

        recyclerViewinfo.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewinfo.setItemAnimator(new DefaultItemAnimator());
        recyclerViewinfo.setNestedScrollingEnabled(false);
        // Always created, but attached below only when the network is up.
        mSubPayPricesAdapter = new SubPayPricesAdapter();

        // Without a network, neither adapter is attached and initPackage never runs, so both lists
        // stay empty; nothing in this activity retries later.
        if (Utils.isNetworkConnected(this)) {// 有网络
            recyclerView.setAdapter(mAdapter);
            recyclerViewinfo.setAdapter(mSubPayPricesAdapter);
            initPackage();
        } else {
            XToastUtils.toast(getResources().getString(R.string.public_network_connect_tip));
        }

    }
    /**
     * These lifecycle overrides only call the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void finish() {
        super.finish();
    }
    /**
     * Empty hook called from onCreate; subclasses set tvHeadTiltle here.
     */
    protected void setHeadTiltle() {

    }

    /**
     * Empty hook that subclasses override to fill mAdapter, choose a first package and load the
     * pay ways. onCreate calls it only when online.
     */
    protected void initPackage() {

    }

    /**
     * Starts a WeChat payment. It asks the pay server for order info on the given order number and
     * amount, takes its prepayid, and passes a request built from it to the WeChat API.
     */
    private void wxPay(String outTradeNo, int totalFee, String body) {
        // With no logged-in user, it hides the loading dialog createOrder showed and stops without
        // a message.
        if (Constants.loginUser == null) {
            hideLoaing();
            return;
        }
        //微信支付
        String sAppId = "YOUR_WX_APP_ID";//微信appid
        // The API object is created and registered once and kept in Constants, so later payments
        // reuse it.
        if (Constants.wx_api == null) {
            Constants.wx_api = WXAPIFactory.createWXAPI(AppGlobal.getInstance(), sAppId, true);
            Constants.wx_api.registerApp(sAppId);
        }
        if (Constants.wx_api.isWXAppInstalled()) {
            // Positional slots, in order: provider, order number, amount, subject, body, app id,
            // jiuyaId.
            String url = "https://pay.example/http/pay?provider=%1$s&outTradeNo=%2$s&totalFee=%3$s&subject=%4$s&body=%5$s&wxappId=%6$s&jiuyaId=%7$s";
            // Example: order A1, amount 300 and package name Gold give
            // provider=wxpay&outTradeNo=A1&totalFee=300&subject=Gold&body=VIP会员. The package name
            // goes into subject and the fixed text into body.
            String provider = "wxpay";
            //组装URL
            url = String.format(url, provider, outTradeNo, String.valueOf(totalFee),
                    body, "VIP会员", sAppId, "90003");
            // The request is asynchronous. The loading dialog is hidden at the end of the
            // callback, whatever the reply.
            ApiService.get(url, new HttpCallBack() {
                @Override
                public void onResult(Message message) {
                    // A what of 1 marks a successful reply; any other value only hides the loading
                    // dialog.
                    if (message.what == 1) {
                        try {
                            // A reply without an orderInfo object throws here, and the error is
                            // only logged.
                            JSONObject jsonObject = new JSONObject(message.obj.toString());
                            jsonObject = jsonObject.getJSONObject("orderInfo");
                            String prepayid = "";
                            // If prepayid is absent, the request is built with an empty id.
                            if (jsonObject.has("prepayid")) {
                                prepayid = jsonObject.getString("prepayid");
                            }
                            // 微信支付
                            PayReq req = WchatPay.InitPayReq(prepayid);
                            // Hands the request to the WeChat app; this method neither waits for
                            // nor handles the payment result.
                            Constants.wx_api.sendReq(req);

                        } catch (JSONException e) {
                            Log.e(TAG, e.getStackTrace().toString());
                        }
                    }
                    hideLoaing();
                }
            });
        } else {
            // WeChat is not installed, so the user is told and the loading dialog is dropped.
            showToastShort(getResources().getString(R.string.public_install_nowx));
            hideLoaing();
        }
    }

    /**
     * Starts an Alipay payment. It fetches the order string from the pay server and runs the
     * Alipay SDK on a worker thread. On status 9000 it refreshes the user and closes the screen.
     */
    private void aliPay(String outTradeNo, int totalFee, String body) {
        if (Constants.loginUser == null) {
            hideLoaing();
            return;
        }
        // Same URL pattern as wxPay with provider alipay; the WeChat app id is still sent as
        // wxappId.
        String url = "https://pay.example/http/pay?provider=%1$s&outTradeNo=%2$s&totalFee=%3$s&subject=%4$s&body=%5$s&wxappId=%6$s&jiuyaId=%7$s";
        String provider = "alipay";
        String sAppId = "YOUR_WX_APP_ID";

        //组装URL
        url = String.format(url, provider, outTradeNo, String.valueOf(totalFee),
                body, "VIP会员", sAppId, "90003");

        // On a reply that is not a success, only the loading dialog is hidden.
        ApiService.get(url, new HttpCallBack() {
            @Override
            public void onResult(Message message) {
                if (message.what == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(message.obj.toString());
                        // Here orderInfo is read as a string, unlike wxPay, which reads an object
                        // under the same key.
                        String orderInfo = jsonObject.getString("orderInfo");
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // payV2 blocks until the Alipay flow ends, so it runs inside
                                // payRunnable and not on the main thread.
                                PayTask alipay = new PayTask(BuyActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);

                                // Wraps the SDK's result map so the status and result text can be
                                // read by name.
                                AliPay.PayResult payResult = new AliPay.PayResult(result);

                                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                                // The outcome is handled through runOnUiThread, because the
                                // toasts, the loading dialog and finish all belong on the main
                                // thread.
                                String resultStatus = payResult.getResultStatus();
                                // 判断resultStatus 为9000则代表支付成功
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(TextUtils.equals(resultStatus, "9000")){
                                            // On success the user info is refreshed. The screen
                                            // closes once that call answers, even when state is
                                            // not 0.
                                            showToastShort("支付成功");
                                            //刷新用户信息
                                            ApiService.getBaseConfig(2, 0, new ApiService.HttpUserCallback() {
                                                @Override
                                                public void onCallback(int state, UserInfo userInfo) {
                                                    hideLoaing();
                                                    if (state == 0) {//刷新用户成功
                                                        showToastShort(message.obj.toString());
                                                    }
                                                    finish();
                                                }
                                            });
                                        }else{
                                            // Any other status counts as a failure, and the result
                                            // text is logged.
                                            hideLoaing();
                                            Log.i(TAG, resultInfo);
                                            showToastShort("支付失败");
                                        }
                                    }
                                });
                            }
                        };
                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        // The thread is not kept; its only effect is the UI callback it posts.
                        payThread.start();

                    } catch (JSONException e) {
                        Log.e(TAG, e.getStackTrace().toString());
                    }
                }else{
                    hideLoaing();
                }
            }
        });
    }

    /**
     * Runs from the pay button. It checks, in order, for a logged-in user, a chosen package and a
     * chosen pay way; the first one missing is toasted and nothing is sent.
     */
    private void createOrder() {
        if (Constants.loginUser == null) {
            XToastUtils.toast(getString(R.string.public_nologin));
            return;
        }
        if (this.checkedPackage == null) {
            XToastUtils.toast(getString(R.string.buy_select_package));
            return;
        }
        if (Constants.checkedWays == null) {
            XToastUtils.toast(getString(R.string.buy_select_payway));
            return;
        }

        // The loading dialog covers the order request and is hidden as soon as the reply arrives.
        showLoaing("");
        Map params = new HashMap();
        params.put("isApp", true);
        // The order is created for the chosen package id and pay way id, with contentId fixed at
        // 0. For example, package 12 and way 3 give payPriceId=12&payWayId=3.
        params.put("url", "/api/pay/createPayOrder?contentId=0&payPriceId=" + checkedPackage.getId() + "&payWayId=" + Constants.checkedWays.getId());
        params.put("method", "get");
        ApiService.request(params, new HttpCallBack() {
            @Override
            public void onResult(Message message) {
                hideLoaing();
                if (message.what == 1) {
                    // On success, message.obj is taken to be a JSONObject already, not text as in
                    // the pay callbacks.
                    JSONObject data = (JSONObject) message.obj;
                    int money = 0;
                    String orderNo = "";
                    // A missing orderNo or money leaves the defaults, which fail the check below,
                    // so no payment starts and no message is shown.
                    try {
                        orderNo = data.getString("orderNo");
                        money = data.getInt("money");
                    } catch (JSONException e) {
                    }
                    // Needs a non-empty order number and a positive amount; the amount is passed
                    // on unchanged.
                    if (!TextUtils.isEmpty(orderNo) && money > 0) {
                        // A second loading dialog stays up during the pay step, and wxPay or
                        // aliPay hides it.
                        showLoaing("");
                        // The pay way is chosen by its display name. A name containing 微信 goes to
                        // WeChat before 支付宝 is tested.
                        if (Constants.checkedWays.getName().indexOf("微信")>=0){//微信支付
                            // The WeChat order number is also stored in Constants; the Alipay path
                            // does not store it.
                            Constants.WX_Order_NO = orderNo;
                            wxPay(orderNo, money, checkedPackage.getName());
                        }else if (Constants.checkedWays.getName().indexOf("支付宝")>=0){
                            aliPay(orderNo, money, checkedPackage.getName());
                        }

                    }
                } else {
                    // On failure, the server's message is shown unchanged.
                    XToastUtils.toast(String.valueOf(message.obj));
                }
            }
        });
    }

    /**
     * Picks from Constants.waysList the first way whose name contains 微信 for wx, or 支付宝 for
     * alipay. If none matches, or payType is any other value, Constants.checkedWays keeps its old
     * value.
     */
    private void setPayType(String payType) {
        // 支付方式尚未加载
        if (Constants.waysList == null) {
            return;
        }
        if (payType.equals("wx")) {
            for (PayWays ways : Constants.waysList) {
                if (ways.getName().indexOf("微信") >= 0) {
                    Constants.checkedWays = ways;
                    break;
                }
            }
        }else if(payType.equals("alipay")){
            for (PayWays ways : Constants.waysList) {
                if (ways.getName().indexOf("支付宝") >= 0) {
                    Constants.checkedWays = ways;
                    break;
                }
            }
        }
    }

    @OnCheckedChanged({R.id.pay_rb_wx, R.id.pay_rb_ali})
    public void onRadioCheck(CompoundButton compoundButton, boolean isChecked) {
        // Before the ways are loaded the buttons still change state, but no pay way is recorded.
        if (Constants.waysList == null) {
            return;
        }
        switch (compoundButton.getId()) {
            case R.id.pay_rb_ali://支付宝
                if (isChecked) {
                    // Unchecking the other button calls this method again with isChecked false, and
                    // that call changes nothing.
                    radioButtonWx.setChecked(false);
                    setPayType("alipay");
                }
                break;
            case R.id.pay_rb_wx://微信支付
                if (isChecked) {
                    radioButtonAli.setChecked(false);
                    setPayType("wx");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Back closes the screen. Each pay row checks its radio button and records the way, and the
     * pay button starts createOrder.
     */
    @OnClick({R.id.buy_layout_back,R.id.buy_btn_pay,R.id.pay_layout_ali,R.id.pay_layout_wx})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buy_layout_back:
                finish();
                break;
            case R.id.pay_layout_wx:
                // setChecked calls onRadioCheck only when the state changes, and that call also
                // runs setPayType. The setPayType call here covers a button that was already
                // checked.
                radioButtonWx.setChecked(true);
                radioButtonAli.setChecked(false);
                setPayType("wx");
                break;
            case R.id.pay_layout_ali:
                radioButtonAli.setChecked(true);
                radioButtonWx.setChecked(false);
                setPayType("alipay");
                break;
            case R.id.buy_btn_pay:
                createOrder();
                break;
            default:
                break;
        }
    }

}
