/*
 * Robolectric tests that drive the me tab, login page, protocol pages, feedback pages and
 * basic-mode switch by real clicks against the server that stubs.Host starts. They check screen
 * text, toasts, dialogs, stored preferences and Constants.loginUser. The helpers click a view and
 * then call Host.idle, while Host.waitFor polls for answers that arrive later. meTab agrees to the
 * privacy terms and opens the main screen on its third page. login types the verification code the
 * server recorded. Tests share process-wide state such as SettingUtils, SPUtils and the
 * xhttp.hosts system property.
 */
package com.jallenex.audiobranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.jallenex.audiobranch.activity.MainActivity;
import com.jallenex.audiobranch.activity.OnlyBaseActivity;
import com.jallenex.audiobranch.activity.SplashActivity;
import com.jallenex.audiobranch.core.http.ApiService;
import com.jallenex.audiobranch.utils.SPUtils;
import com.jallenex.audiobranch.utils.SettingUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.File;
import java.time.Duration;
import java.time.Year;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

/** J7 me tab, J8 login, J10 feedback, J11 basic mode, against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private Application app;

    @Before
    public void boot() throws Exception {
        // Host.boot returns the Application that every launch, preference read and string lookup
        // in these tests uses.
        app = Host.boot(new File("target/media"), null);
        Constants.loginUser = null; // a new process: no one is logged in until the start loads the user
    }

    /**
     * The click runs its handler at once. Host.idle then gives work the click posted a chance to
     * run before the caller checks the result.
     */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        Host.idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * setText changes the field directly without key events, so only text watchers and the later
     * click see the value.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Polls for up to 5000 ms until the newest toast equals s. It returns false on timeout, so
     * callers wrap it in assertTrue.
     */
    private static boolean toastIs(String s) throws InterruptedException {
        return Host.waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /**
     * The cast assumes the newest dialog is an AlertDialog; any other kind throws
     * ClassCastException here.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * button is one of the DialogInterface.BUTTON_* constants. getButton gives null for a button
     * the dialog lacks, and the click then throws.
     */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        Host.idle();
    }

    /** Some view in the window shows exactly this text (the title bar's title, for one). */
    private static boolean shows(Activity a, String s) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, s, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches by case-insensitive containment, so this filter keeps only
        // exact matches. The cast assumes every match is a TextView.
        return found.stream().anyMatch(v -> s.contentEquals(((TextView) v).getText()));
    }

    /** Back on an activity whose page on top was closed: it is paused and resumed as the system does. */
    private static void resume(Activity a) {
        // Pausing and then resuming runs the activity's onResume path, which is where the me tab
        // reloads the user in these tests.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        Host.idle();
    }

    private MainActivity meTab() throws Exception {
        // Value 1 gives the full app. Tests below show that value 2 launches OnlyBaseActivity
        // instead.
        SettingUtils.setIsAgreePrivacy(1);
        // Host.launch starts the app's first screen, and Host.next returns the activity it
        // started, here the main screen.
        MainActivity main = Host.next(Host.launch(app));
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        // Page index 2 is the me tab. The switch is made without scrolling and settled by idling
        // before returning.
        Host.idle();
        return main;
    }

    /** Logs in from the me tab with the code the server printed and waits for the tab to show the user. */
    private void login(MainActivity main, String mobile) throws Exception {
        tap(main, R.id.uc_btn_login);
        Activity login = Host.next(main);
        type(login, R.id.et_phone_number, mobile);
        tap(login, R.id.btn_get_verify_code);
        // The code is read from the server's record for this number, so the wait covers the
        // asynchronous send.
        assertTrue(Host.waitFor(() -> Host.server.verifyCode(mobile) != null, 5000));
        type(login, R.id.et_verify_code, Host.server.verifyCode(mobile));
        // The protocol box must be ticked, otherwise login only shows the unagreed-protocol toast.
        tap(login, R.id.cb_protocol);
        tap(login, R.id.btn_login);
        assertTrue(Host.waitFor(login::isFinishing, 5000));
        // The login page finishing does not refresh the tab by itself. Resuming the tab lets it
        // reload the user before the ID text is awaited.
        resume(main);
        assertTrue(Host.waitFor(() -> !text(main, R.id.uc_txt_userid).isEmpty(), 5000));
    }

    @Test
    public void loginFromMeTabShowsTheAccount() throws Exception {
        MainActivity main = meTab();
        login(main, "13900000001");
        assertEquals(1, SettingUtils.isAgreePrivacy());
        JSONObject stored = new JSONObject(SPUtils.get(app, "SP_KEY_USER", "").toString());
        // The stored user is JSON, and its session id must be 32 characters long.
        assertEquals(32, stored.getString("sessionid").length());
        // The nickname masks the number: first three digits, four asterisks, last four digits.
        assertEquals("139****0001", text(main, R.id.uc_txt_nickname));
        assertEquals("ID:" + stored.getInt("id"), text(main, R.id.uc_txt_userid));
        assertEquals("non-VIP", text(main, R.id.uc_txt_viptime));
        assertEquals("600", text(main, R.id.uc_txt_coin_num)); // a new user's free seconds
        assertEquals(View.GONE, main.findViewById(R.id.uc_layout_btn).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.uc_menu_logout).getVisibility());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing()); // the loading dialogs of login and reload are closed
        }
    }

    @Test
    public void loginRefusesBadPhoneUntickedBoxAndWrongOrMissingCode() throws Exception {
        MainActivity main = meTab();
        tap(main, R.id.uc_btn_login);
        Activity login = Host.next(main);
        // With an empty number the field gets an error and no code is requested.
        tap(login, R.id.btn_get_verify_code);
        EditText phone = login.findViewById(R.id.et_phone_number);
        assertEquals("请输入正确的手机号", phone.getError().toString());
        // 12345678901 has 11 digits but is still refused, and the server records no code for it.
        type(login, R.id.et_phone_number, "12345678901");
        tap(login, R.id.btn_get_verify_code);
        assertNotNull(phone.getError());
        assertNull(Host.server.verifyCode("12345678901"));

        type(login, R.id.et_phone_number, "13900000002");
        type(login, R.id.et_verify_code, "123456");
        tap(login, R.id.btn_login);
        // With the box unticked, phone login and WeChat login stop at the same toast.
        assertEquals(app.getString(R.string.login_unagree_protocol), ShadowToast.getTextOfLatestToast());
        // Clearing the toast record means the WeChat check cannot pass on the toast just shown.
        ShadowToast.reset();
        tap(login, R.id.btn_login_wx);
        assertEquals(app.getString(R.string.login_unagree_protocol), ShadowToast.getTextOfLatestToast());
        tap(login, R.id.cb_protocol);
        tap(login, R.id.cb_protocol);
        // After one tick and one untick the stored agreement reads 2, not the 1 set by meTab. The
        // third tap leaves the box ticked for the steps below.
        assertEquals(2, SettingUtils.isAgreePrivacy());
        tap(login, R.id.cb_protocol);

        // No code has been requested for this number yet, so login is refused before any server
        // check.
        tap(login, R.id.btn_login);
        assertTrue(toastIs("请先获取验证码"));
        tap(login, R.id.btn_get_verify_code);
        assertTrue(Host.waitFor(() -> Host.server.verifyCode("13900000002") != null, 5000));
        String code = Host.server.verifyCode("13900000002");
        // Of the two fixed codes, the one that differs from the real code is typed, so the code is
        // always wrong.
        type(login, R.id.et_verify_code, code.equals("123456") ? "654321" : "123456");
        tap(login, R.id.btn_login);
        assertTrue(toastIs("验证码错误"));
        // A wrong code keeps the page open, leaves no user in memory and stores nothing.
        assertFalse(login.isFinishing());
        assertNull(Constants.loginUser);
        assertEquals("", SPUtils.get(app, "SP_KEY_USER", ""));
    }

    @Test
    public void codeCountdownWeChatTipAndProtocolPages() throws Exception {
        MainActivity main = meTab();
        tap(main, R.id.uc_btn_login);
        Activity login = Host.next(main);
        TextView getCode = login.findViewById(R.id.btn_get_verify_code);
        type(login, R.id.et_phone_number, "13900000003");
        tap(login, R.id.btn_get_verify_code);
        assertTrue(toastIs(app.getString(R.string.login_send_verify_code)));
        // Right after a send, the button shows a 60 s countdown and is disabled.
        assertEquals("60s", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        // After 58 s it is still disabled. Three more seconds pass the 60 s mark, and it returns
        // to its label and is enabled again.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertFalse(getCode.isEnabled());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        tap(login, R.id.cb_protocol);
        // With the box ticked, WeChat login fails only because no WeChat app is installed in the
        // test environment.
        tap(login, R.id.btn_login_wx);
        assertEquals(app.getString(R.string.public_install_nowx), ShadowToast.getTextOfLatestToast());

        tap(login, R.id.tv_user_protocol);
        Activity user = Host.next(login);
        assertTrue(shows(user, "用户协议"));
        assertEquals(app.getString(R.string.protocol_user_text), text(user, R.id.tv_protocol_text));
        // The login activity is clicked again while the user protocol page is in front;
        // Robolectric does not block clicks on covered activities.
        tap(login, R.id.tv_privacy_protocol);
        Activity privacy = Host.next(login);
        assertTrue(shows(privacy, "隐私政策"));
        assertEquals(app.getString(R.string.protocol_privacy_text), text(privacy, R.id.tv_protocol_text));
    }

    @Test
    public void meTabRefreshAboutCopyDeleteTipAndLogout() throws Exception {
        MainActivity main = meTab();
        login(main, "13900000004");
        // The balance is changed on the server only, so the value 123 can reach the tab only
        // through the pull-to-refresh.
        Host.server.setVipMM("13900000004", 123);
        ((SmartRefreshLayout) main.findViewById(R.id.uc_refreshLayout)).autoRefresh();
        assertTrue(Host.waitFor(() -> text(main, R.id.uc_txt_coin_num).equals("123"), 5000));

        tap(main, R.id.uc_menu_about);
        Activity about = Host.next(main);
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The about page shows the manifest versionName after a fixed prefix.
        assertEquals("Version：" + version, text(about, R.id.tv_version));
        assertTrue(text(about, R.id.tv_copyright).contains(String.valueOf(Year.now().getValue())));

        tap(main, R.id.uc_menu_wx);
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The WeChat menu copies a support ID to the clipboard and confirms with a toast.
        assertEquals("support_desk_example", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.login_copy_wx_success), ShadowToast.getTextOfLatestToast());
        tap(main, R.id.mine_list_delete);
        // The delete entry only shows a tip dialog, which is dismissed without choosing a button.
        assertEquals(app.getString(R.string.uc_detete_tips), Shadows.shadowOf(dialog()).getMessage().toString());
        dialog().dismiss();

        tap(main, R.id.uc_menu_logout);
        assertEquals(app.getString(R.string.login_confirm_logout), Shadows.shadowOf(dialog()).getMessage().toString());
        // The negative button cancels logout and leaves the user logged in.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(Constants.loginUser);
        tap(main, R.id.uc_menu_logout);
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive button logs out asynchronously. After that the stored user is empty and the
        // tab shows its logged-out state with 0 seconds.
        assertTrue(Host.waitFor(() -> Constants.loginUser == null, 5000));
        assertEquals("", SPUtils.get(app, "SP_KEY_USER", ""));
        assertEquals(View.VISIBLE, main.findViewById(R.id.uc_layout_btn).getVisibility());
        assertEquals("0", text(main, R.id.uc_txt_coin_num));
        assertEquals(View.GONE, main.findViewById(R.id.uc_txt_userid).getVisibility());
    }

    @Test
    public void restartKeepsTheLoginButNotASessionTheServerEnded() throws Exception {
        MainActivity main = meTab();
        login(main, "13900000005");
        String stored = SPUtils.get(app, "SP_KEY_USER", "").toString();

        // Clearing the in-memory user acts as a new process, so the first screen must reload the
        // user from storage.
        Constants.loginUser = null;
        Activity splash = Host.launch(app);
        assertTrue(Host.waitFor(() -> Constants.loginUser != null, 5000));
        // The reloaded user carries the 600 free seconds from the server.
        assertEquals(600, Constants.loginUser.getVipMM());
        MainActivity again = Host.next(splash);
        ((ViewPager) again.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        assertTrue(Host.waitFor(() -> text(again, R.id.uc_txt_nickname).equals("139****0005"), 5000));
        String hosts = System.getProperty("xhttp.hosts"); // a balance update that fails keeps the user
        // Every port in the host list becomes 1, where no server listens in these tests, so the
        // update cannot reach the server.
        System.setProperty("xhttp.hosts", hosts.replaceAll(":\\d+", ":1"));
        int[] state = {-1};
        // Code 0 marks the failed call. state starts at -1 so the wait can tell when the callback
        // has run.
        ApiService.updateVipmm(5, (code, user) -> state[0] = code);
        assertTrue(Host.waitFor(() -> state[0] == 0, 5000));
        // The hosts are restored before the next server call in this test.
        System.setProperty("xhttp.hosts", hosts);
        // The failed update leaves the balance at 600.
        assertEquals(600, Constants.loginUser.getVipMM());

        tap(again, R.id.uc_menu_logout);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.waitFor(() -> Constants.loginUser == null, 5000));
        SPUtils.put(app, "SP_KEY_USER", stored); // a stale copy of the ended session
        Host.launch(app);
        // At start-up the stale session is checked with the server, which no longer knows it, and
        // the stored user is wiped.
        assertTrue(Host.waitFor(() -> "".equals(SPUtils.get(app, "SP_KEY_USER", "")), 5000));
        assertNull(Constants.loginUser);
    }

    @Test
    public void feedbackFromMeTabReachesTheServer() throws Exception {
        MainActivity main = meTab();
        tap(main, R.id.uc_menu_feedback);
        Activity page = Host.next(main);
        type(page, R.id.et_phone_number, "feedback@example.com");
        type(page, R.id.feedback_et_content, "导出的文字偶尔缺少标点符号");
        tap(page, R.id.feedback_submit);
        assertTrue(Host.waitFor(page::isFinishing, 5000));
        assertEquals(app.getString(R.string.message_submit_success), ShadowToast.getTextOfLatestToast());
        // The server keeps each feedback as a map, and the newest one must carry the typed contact
        // and text.
        Map<String, Object> last = Host.server.feedback().get(Host.server.feedback().size() - 1);
        assertEquals("feedback@example.com", last.get("contacts"));
        assertEquals("导出的文字偶尔缺少标点符号", last.get("data"));

        tap(main, R.id.uc_menu_feedback); // the answer, a failure, comes after the page has gone
        Activity gone = Host.next(main);
        type(gone, R.id.et_phone_number, "feedback@example.com");
        type(gone, R.id.feedback_et_content, "导出的文字偶尔缺少标点符号");
        // With every port set to 1 the submit fails, and the page is paused, stopped and destroyed
        // before that failure arrives.
        System.setProperty("xhttp.hosts", System.getProperty("xhttp.hosts").replaceAll(":\\d+", ":1"));
        gone.findViewById(R.id.feedback_submit).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(gone);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(gone);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(gone);
        // A condition that is never true just lets one second pass so the late failure is
        // delivered. The test passes if nothing throws.
        Host.waitFor(() -> false, 1000);
    }

    @Test
    public void feedbackChecksContactAndContentOnBothScreens() throws Exception {
        MainActivity main = meTab();
        tap(main, R.id.uc_menu_feedback);
        Activity page = Host.next(main);
        // Setting the agreement to 2 makes the next launch open the basic-mode screen, so both
        // feedback screens run the same cases.
        SettingUtils.setIsAgreePrivacy(2);
        Activity base = Host.next(Host.launch(app));
        assertTrue(base instanceof OnlyBaseActivity);
        int before = Host.server.feedback().size();
        // Each row holds a contact, a content text, and the name of the string resource the toast
        // must show.
        String[][] refused = {
            {"", "这是一条足够长的反馈内容", "message_links_tips"},
            {"12-34", "这是一条足够长的反馈内容", "message_link_type_error"},
            {"13900000006", "", "message_submit_empty"},
            {"wx_user01", "太短了", "message_submit_fail"},
        };
        for (Activity a : new Activity[]{page, base}) {
            for (String[] c : refused) {
                type(a, R.id.et_phone_number, c[0]);
                type(a, R.id.feedback_et_content, c[1]);
                tap(a, R.id.feedback_submit);
                // getIdentifier looks the name up at run time and returns 0 for an unknown name,
                // which would make getString throw.
                int id = app.getResources().getIdentifier(c[2], "string", app.getPackageName());
                // The message names the failing row by its contact and content.
                assertEquals(c[0] + "/" + c[1], app.getString(id), ShadowToast.getTextOfLatestToast());
            }
            type(a, R.id.feedback_et_content, "          "); // ten spaces: the server finds no content
            tap(a, R.id.feedback_submit);
            assertTrue(toastIs(app.getString(R.string.message_submit_error)));
            // Waits until the submit button is enabled again after the failed request.
            assertTrue(Host.waitFor(() -> a.findViewById(R.id.feedback_submit).isEnabled(), 5000));
            assertFalse(a.isFinishing());
        }
        // None of the refused or failed attempts added feedback on the server.
        assertEquals(before, Host.server.feedback().size());
        type(base, R.id.feedback_et_content, "基本模式下也能提交反馈");
        tap(base, R.id.feedback_submit);
        assertTrue(toastIs(app.getString(R.string.message_submit_success)));
        // After a success the basic screen clears the content but keeps the contact, which is
        // wx_user01 from the last refused row.
        assertEquals("", text(base, R.id.feedback_et_content));
        assertEquals("wx_user01", text(base, R.id.et_phone_number));
        List<Map<String, Object>> all = Host.server.feedback();
        assertEquals("基本模式下也能提交反馈", all.get(all.size() - 1).get("data"));
    }

    @Test
    public void basicModeSwitchAsksStoresAndRelaunches() throws Exception {
        SettingUtils.setIsAgreePrivacy(2);
        Activity base = Host.next(Host.launch(app));
        tap(base, R.id.basefun_btn_set);
        Activity desc = Host.next(base);
        // Basic mode is on with agreement 2, so the switch starts checked.
        assertTrue(((CompoundButton) desc.findViewById(R.id.txt_float_sb_state)).isChecked());
        assertTrue(text(desc, R.id.power_tv_desc).contains("个人信息。\n如果"));

        // Turning basic mode off asks first. The positive button means think again and keeps the
        // value 2.
        tap(desc, R.id.layout_float_sb_state);
        assertEquals("关闭后，需要您授权相关协议", Shadows.shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE); // 再想想
        assertEquals(2, SettingUtils.isAgreePrivacy());
        tap(desc, R.id.layout_float_sb_state);
        press(DialogInterface.BUTTON_NEGATIVE); // 确认关闭
        // Confirming stores 0 and restarts at the first screen, which shows its agree button.
        assertEquals(0, SettingUtils.isAgreePrivacy());
        Activity restart = Host.next(desc);
        assertTrue(restart instanceof SplashActivity);
        assertNotNull(restart.findViewById(R.id.power_btn_agree));

        // The same settings page is used again, now offering to turn basic mode on. Declining
        // closes the page and leaves 0.
        tap(desc, R.id.layout_float_sb_state);
        assertEquals("开启后，将仅能使用用户反馈功能", Shadows.shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE); // 再想想 closes the page
        assertTrue(desc.isFinishing());
        assertEquals(0, SettingUtils.isAgreePrivacy());
        tap(base, R.id.basefun_btn_set);
        Activity desc2 = Host.next(base);
        // A fresh settings page reads 0 and shows the switch unchecked.
        assertFalse(((CompoundButton) desc2.findViewById(R.id.txt_float_sb_state)).isChecked());
        tap(desc2, R.id.layout_float_sb_state);
        press(DialogInterface.BUTTON_NEGATIVE); // 确认开启
        assertEquals(2, SettingUtils.isAgreePrivacy());
        // Confirming stores 2. The page started from desc2 in turn starts the basic-mode screen.
        assertTrue(Host.next(Host.next(desc2)) instanceof OnlyBaseActivity);
    }
}
