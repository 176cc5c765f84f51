/*
 * Robolectric tests of the coin and VIP buy pages: package lists and sub-price text from the
 * server, choosing a package and a payment way, orders, and the WeChat and Alipay outcomes. boot
 * clears the static lists, chosen way and WeChat API in Constants, so each test starts without
 * them. open builds a BuyActivity subclass and waits for its package list to fill. Users log in
 * through ApiCalls rather than the UI. PayTask.setNextResultForTest sets the next Alipay result.
 */
package com.jallenex.audiobranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alipay.sdk.app.PayTask;
import com.jallenex.audiobranch.activity.BuyActivity;
import com.jallenex.audiobranch.activity.BuyCoinActivity;
import com.jallenex.audiobranch.activity.BuyVipActivity;
import com.jallenex.audiobranch.activity.MainActivity;
import com.jallenex.audiobranch.adapter.entity.UserInfo;
import com.jallenex.audiobranch.fragment.LoginFragment;
import com.jallenex.audiobranch.utils.SettingUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

/** J9 buy: coin and VIP packages from the server, order, WeChat (not installed) and Alipay (unpaid). */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {
    private Application app;

    @Before
    public void boot() throws Exception {
        app = Host.boot(new File("target/media"), null);
        Constants.loginUser = null;
        // These statics outlive a single test in the same process, so each test resets them here.
        Constants.packageList = Constants.comboList = null;
        Constants.waysList = null;
        Constants.checkedWays = null;
        Constants.wx_api = null;
    }

    private <T extends BuyActivity> T open(Class<T> cls) throws Exception {
        T buy = Robolectric.buildActivity(cls).setup().get();
        RecyclerView packages = buy.findViewById(R.id.buy_recycler_view);
        // The result of the wait is not checked, so open returns even if no package arrives within
        // 5000 ms.
        Host.waitFor(() -> packages.getAdapter() != null && packages.getAdapter().getItemCount() > 0, 5000);
        return buy;
    }

    private String text(Activity a, int recycler, int row, int id) {
        RecyclerView rv = a.findViewById(recycler);
        // getChildAt counts only rows that have been laid out, so row must be among the visible
        // rows.
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    private void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        Host.idle();
    }

    private boolean toast(String text) throws InterruptedException {
        return Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    @Test
    public void newUserBuysCoinsFromMeTabAndAlipayRefuses() throws Exception {
        SettingUtils.setIsAgreePrivacy(1);
        MainActivity main = Host.next(Host.launch(app));
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        Host.idle();
        tap(main, R.id.uc_layout_buy);
        FragmentActivity page = Host.next(main);
        // Without a login the buy entry opens a page holding LoginFragment instead of a buy page.
        assertTrue(page.getSupportFragmentManager().getFragments().get(0) instanceof LoginFragment);

        ApiCalls.login(app, "13800000001", 600);
        tap(main, R.id.uc_layout_buy);
        BuyActivity buy = Host.next(main);
        assertTrue(buy instanceof BuyCoinActivity);
        RecyclerView packages = buy.findViewById(R.id.buy_recycler_view);
        // A coin buyer sees three packages once the server answers.
        assertTrue(Host.waitFor(() -> packages.getAdapter().getItemCount() == 3, 5000));
        assertEquals("购买时长", ((TextView) buy.findViewById(R.id.buy_tv_head_title)).getText().toString());
        assertEquals("60分钟", text(buy, R.id.buy_recycler_view, 0, R.id.buy_packages_name));
        assertEquals("¥6", text(buy, R.id.buy_recycler_view, 0, R.id.buy_packages_discountPrice));
        TextView initial = packages.getChildAt(0).findViewById(R.id.buy_packages_initialPrice);
        assertEquals("¥10", initial.getText().toString());
        // The initial price is shown struck through by its paint flag.
        assertTrue((initial.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(app.getString(R.string.buy_sub_package_desc), text(buy, R.id.info_recycler_view, 0, R.id.buy_subpayprices_desc));

        // The third package and Alipay are chosen. With no result queued, the payment does not
        // report paid, and the page stays open.
        packages.getChildAt(2).findViewById(R.id.buy_item_layout).performClick();
        tap(buy, R.id.pay_layout_ali);
        tap(buy, R.id.buy_btn_pay);
        assertTrue(toast("支付失败"));
        assertFalse(buy.isFinishing());
        Map<String, Object> order = Host.server.orders().get(Host.server.orders().size() - 1);
        // Mobile, price id, way id and money are joined into one string, so a mismatch shows all
        // four at once.
        assertEquals("13800000001 13 2 6800", order.get("mobile") + " " + order.get("payPriceId") + " " + order.get("payWayId") + " " + order.get("money"));
    }

    @Test
    public void vipPackagesSwitchSubPricesAndWeChatNeedsItsApp() throws Exception {
        ApiCalls.login(app, "13800000002", 600);
        BuyVipActivity buy = open(BuyVipActivity.class);
        assertEquals("开通会员", ((TextView) buy.findViewById(R.id.buy_tv_head_title)).getText().toString());
        assertEquals("¥168", text(buy, R.id.buy_recycler_view, 2, R.id.buy_packages_discountPrice));
        // The sub-price text follows the chosen package: 30 days for the default choice, then 90
        // days after tapping the second row.
        assertEquals("会员有效期30天", text(buy, R.id.info_recycler_view, 0, R.id.buy_subpayprices_desc));
        ((RecyclerView) buy.findViewById(R.id.buy_recycler_view)).getChildAt(1).findViewById(R.id.buy_item_layout).performClick();
        Host.idle();
        assertEquals("会员有效期90天", text(buy, R.id.info_recycler_view, 0, R.id.buy_subpayprices_desc));

        tap(buy, R.id.pay_layout_wx);
        tap(buy, R.id.buy_btn_pay);
        // The WeChat payment stops because no WeChat app is installed.
        assertTrue(toast(app.getString(R.string.public_install_nowx)));
        tap(buy, R.id.buy_layout_back);
        assertTrue(buy.isFinishing());
    }

    @Test
    public void paidAlipayRefreshesTheUserAndCloses() throws Exception {
        ApiCalls.login(app, "13800000003", 600);
        UserInfo before = Constants.loginUser;
        BuyCoinActivity buy = open(BuyCoinActivity.class);
        tap(buy, R.id.pay_layout_ali);
        Map<String, String> paid = new HashMap<>();
        paid.put("resultStatus", "9000");
        paid.put("result", "");
        // A resultStatus of 9000 is queued for the next Alipay call, which the page treats as
        // paid.
        PayTask.setNextResultForTest(paid);
        tap(buy, R.id.buy_btn_pay);
        assertTrue(Host.waitFor(buy::isFinishing, 5000));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // After payment the user is fetched again: a new object with the same id.
        assertNotSame(before, Constants.loginUser);
        assertEquals(before.getId(), Constants.loginUser.getId());
    }

    @Test
    public void payStopsWithoutLoginPackageWayOrSession() throws Exception {
        // With no login, pay is refused before the package or way matter.
        BuyCoinActivity buy = open(BuyCoinActivity.class);
        tap(buy, R.id.pay_layout_ali);
        tap(buy, R.id.buy_btn_pay);
        assertTrue(toast(app.getString(R.string.public_nologin)));

        ApiCalls.login(app, "13800000004", 600);
        // Clearing the chosen way means the new page starts with no payment way selected.
        Constants.checkedWays = null;
        buy = open(BuyCoinActivity.class);
        tap(buy, R.id.buy_btn_pay);
        assertTrue(toast(app.getString(R.string.buy_select_payway)));

        // Ending the session on the server while the app still holds the user makes the order
        // answer 未登录.
        ApiCalls.request("/api/user/logout", null);
        tap(buy, R.id.pay_layout_ali);
        tap(buy, R.id.buy_btn_pay);
        assertTrue(toast("未登录"));

        // The shadow reports the active network as disconnected for the page built below.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // With no cached list the page has to fetch one. Offline it only toasts and leaves the
        // list and its adapter empty.
        Constants.packageList = null;
        buy = Robolectric.buildActivity(BuyCoinActivity.class).setup().get();
        assertTrue(toast(app.getString(R.string.public_network_connect_tip)));
        assertNull(((RecyclerView) buy.findViewById(R.id.buy_recycler_view)).getAdapter());
        assertNull(Constants.packageList);
        // With no package to choose, pay asks for a package first.
        tap(buy, R.id.buy_btn_pay);
        assertTrue(toast(app.getString(R.string.buy_select_package)));
    }
}
