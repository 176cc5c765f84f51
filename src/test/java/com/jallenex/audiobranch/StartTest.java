/*
 * Checks how the app starts under Robolectric: the privacy choice on the launcher screen and where
 * it leads, and the main screen's tabs and back key. It also calls parts that no screen opens on
 * its own directly. Each test boots through Host and launches the app's launcher activity. tap()
 * clicks a view and then runs what is due on the main looper, so a click's effects are visible to
 * the next assertion. The privacy choice is read back through SettingUtils, where 1 means agreed
 * and 2 basic mode. The next activity is built from the intent the current one asked to start.
 */
package com.jallenex.audiobranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jallenex.audiobranch.AudioPlayer.AudioPlayerCallback;
import com.jallenex.audiobranch.AudioPlayer.Player;
import com.jallenex.audiobranch.activity.MainActivity;
import com.jallenex.audiobranch.activity.OnlyBaseActivity;
import com.jallenex.audiobranch.core.http.AppDevice;
import com.jallenex.audiobranch.utils.SPUtils;
import com.jallenex.audiobranch.utils.SettingUtils;
import com.jallenex.audiobranch.window.FileTypePopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

/** J1 start with the privacy choice, J2 main screen, J14 parts no screen opens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;

    /**
     * Unlike the other test classes, no privacy choice is set here, so the launcher shows its
     * agree and disagree buttons.
     */
    @Before
    public void boot() throws Exception {
        app = Host.boot(new File("target/media"), null);
    }

    private void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        Host.idle();
    }

    @Test
    public void agreeOpensMainAndIsRemembered() throws Exception {
        Activity splash = Host.launch(app);
        TextView info = splash.findViewById(R.id.power_text_info);
        assertTrue(info.getText().toString().contains("《用户协议》"));
        tap(splash, R.id.power_btn_agree);
        assertEquals(1, SettingUtils.isAgreePrivacy());
        assertTrue(Host.next(splash) instanceof MainActivity);
        // Agreeing finishes the launcher screen after it starts MainActivity.
        assertTrue(splash.isFinishing());

        // A second launch remembers the choice: it shows no agree button and goes straight on to
        // MainActivity.
        Activity again = Host.launch(app);
        assertNull(again.findViewById(R.id.power_btn_agree));
        assertTrue(Host.next(again) instanceof MainActivity);
    }

    @Test
    public void refuseThenBasicModeOpensOnlyBaseAndIsRemembered() throws Exception {
        Activity splash = Host.launch(app);
        // The first refusal stores 0 and keeps the screen, relabelling both buttons for a second
        // choice.
        tap(splash, R.id.power_btn_disagree);
        assertEquals(0, SettingUtils.isAgreePrivacy());
        Button basic = splash.findViewById(R.id.power_btn_disagree);
        assertEquals("仅使用基本功能模式", basic.getText().toString());
        assertEquals("同意并继续", ((Button) splash.findViewById(R.id.power_btn_agree)).getText().toString());
        // Refusing a second time picks basic mode, stored as 2, and opens OnlyBaseActivity with
        // its feedback form.
        tap(splash, R.id.power_btn_disagree);
        assertEquals(2, SettingUtils.isAgreePrivacy());
        Activity base = Host.next(splash);
        assertTrue(base instanceof OnlyBaseActivity);
        assertNotNull(base.findViewById(R.id.feedback_submit));

        // Later launches go straight to basic mode.
        assertTrue(Host.next(Host.launch(app)) instanceof OnlyBaseActivity);
    }

    @Test
    public void mainTabsFollowThePagerAndBackTwiceExits() throws Exception {
        SettingUtils.setIsAgreePrivacy(1);
        MainActivity main = Host.next(Host.launch(app));
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Three pages. The bottom navigation and the pager follow each other both ways: the text
        // item selects page 1, and page 2 selects the tools item.
        assertEquals(3, pager.getAdapter().getCount());

        nav.setSelectedItemId(R.id.nav_item_text);
        Host.idle();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        Host.idle();
        assertEquals(R.id.nav_item_tools, nav.getSelectedItemId());
        // A long press on the first navigation item must be reported as handled.
        assertTrue(((ViewGroup) nav.getChildAt(0)).getChildAt(0).performLongClick());

        // Volume up is consumed by the activity rather than passed on.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // The first back press only shows the exit tip; a second one right after it finishes the
        // activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.main_exit_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void pcmPlayerAndFileTypePopupWorkWhenCalled() throws Exception {
        final List<String> events = new ArrayList<>();
        // The callback records the events it receives, in order; playing() adds nothing, so
        // progress ticks never show in the list.
        Player player = new Player(16000, 2, new AudioPlayerCallback() {
            @Override
            public void playStart() {
                events.add("start");
            }

            @Override
            public void playPause() {
                events.add("pause");
            }

            @Override
            public void playResume() {
                events.add("resume");
            }

            @Override
            public void playOver() {
                events.add("over");
            }

            @Override
            public void playStop() {
                events.add("stop");
            }

            @Override
            public void playing(int currentTime) {
            }
        });
        // play, pause, stop and play again must give start, pause, stop, start; this sequence
        // expects neither a resume nor an over event.
        player.play();
        player.writeByte(new byte[3200], 3200);
        player.pause();
        player.stop();
        player.play(); // a stopped player plays again on a new track
        assertEquals("[start, pause, stop, start]", events.toString());
        player.release();
        // A comma-separated value under this key is read back by AppDevice as a list of language
        // tags, split at the commas.
        SPUtils.put(app, "SP_KEY_LanguageAudio", "en-US,es-ES");
        assertEquals(Arrays.asList("en-US", "es-ES"), AppDevice.getAudiolanguage());

        SettingUtils.setIsAgreePrivacy(1);
        MainActivity main = Host.next(Host.launch(app));
        // The popup is shown over the main window; tapping its file type menu entry must close it.
        FileTypePopupWindow popup = new FileTypePopupWindow(main);
        popup.showAtLocation(main.getWindow().getDecorView(), 0, 0, 0);
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.window_file_type_menu_list).performClick();
        assertFalse(popup.isShowing());
    }
}
