/*
 * Drives the records tab of the running app under Robolectric. Each test writes recordings
 * straight to disk and to the LitePal table through record(), starts the app through Host and
 * switches to the tab. It then taps rows, dialogs and the refresh layout as a user would. The
 * helpers share the fields main and list, which openRecords() sets, so they only work after it has
 * run. Time moves through settle(), which advances the main looper's clock, while the progress
 * checks also poll with Host.waitFor, which lets real time pass. Assertions read back the views,
 * the database rows, the files and the toasts.
 */
package com.jallenex.audiobranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jallenex.audiobranch.activity.MainActivity;
import com.jallenex.audiobranch.dao.Audio;
import com.jallenex.audiobranch.service.AudioPlayService;
import com.jallenex.audiobranch.utils.FileUtils;
import com.jallenex.audiobranch.utils.SettingUtils;
import com.jallenex.audiobranch.utils.Utils;
import com.jallenex.audiobranch.view.PlayProgressView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

/** J6 records tab: paging, playback, rename, delete, share, open the texts. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private Application app;
    /**
     * Set by openRecords(); the row, title, total and refresh helpers all read from these two
     * fields.
     */
    private MainActivity main;
    private RecyclerView list;

    /**
     * Runs before each test: boots through Host with no microphone file and stores the privacy
     * choice as agreed (1), so the launcher goes straight on to MainActivity, as StartTest shows.
     */
    @Before
    public void boot() throws Exception {
        app = Host.boot(new File("target/media"), null);
        SettingUtils.setIsAgreePrivacy(1);
        // a new process: the player service's statics as a fresh start has them (Robolectric gives
        // each test a new main message queue, which the old instance's handlers would not reach)
        Field instance = AudioPlayService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // A new MediaPlayer in the shared static field, so no test starts with the player in the
        // state the previous test left it in.
        AudioPlayService.mp = new MediaPlayer();
    }

    /** Saves a record as RecordingFragment does: a WAV in the record folder, its transcript, a row. */
    private Audio record(String text, String trans) throws Exception {
        // Utils.getFilePath is called again until it names a file that does not exist yet, so
        // records made in quick succession never overwrite one another's WAV.
        String path = Utils.getFilePath(app);
        while (new File(path).exists()) {
            path = Utils.getFilePath(app);
        }
        // Writes 1.5 s of silence, 16 kHz mono 16-bit, with the external sox tool; waitFor blocks
        // until it exits, and its exit code is not checked. The 1.5 s matches the 1500 ms set by
        // setTimes below, which the playback tests rely on.
        new ProcessBuilder("sox", "-n", "-r", "16000", "-c", "1", "-b", "16", path, "trim", "0", "1.5").start().waitFor();
        // The base name without its extension, e.g. "a.wav" gives "a"; used to build the
        // transcript paths beside the WAV.
        String name = new File(path).getName().replace(".wav", "");
        Audio a = new Audio().setFilePath(path).setFileTitle(app.getString(R.string.recording_data_title)).setIsUpload(0)
                .setFileLength(new File(path).length()).setFileSource(0).setFormat("WAV").setIsDefault(0)
                .setTimes(1500).setCreateTime(new Date());
        // Puts the transcript next to the WAV with a txt_ prefix: ".../a.wav" becomes
        // ".../txt_a.txt".
        String txt = path.replace(name + ".wav", "txt_" + name + ".txt");
        FileUtils.writeTxtToFile(text, txt);
        a.setTxtPath(txt);
        // A translation file is written only when one is given; otherwise txtPathTrans stays
        // unset.
        if (trans != null) {
            String txtTrans = path.replace(name + ".wav", "txt_trans_" + name + ".txt");
            FileUtils.writeTxtToFile(trans, txtTrans);
            a.setTxtPathTrans(txtTrans);
        }
        // Inserts the row, which gives it the id the tests later look up with LitePal.find.
        a.save();
        return a;
    }

    /**
     * Makes n records with the same transcript; n of zero or less makes none.
     */
    private void records(int n) throws Exception {
        while (n-- > 0) {
            record("text", null);
        }
    }

    /** Starts the app and opens the records tab. */
    private void openRecords() throws Exception {
        // Host.launch shows the start screen and Host.next builds the MainActivity it asked for,
        // since privacy is already agreed.
        main = Host.next(Host.launch(app));
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_item_text);
        // One second on the main looper for the tab to load its first page.
        settle(1000);
        list = main.findViewById(R.id.list_recycler);
    }

    /**
     * Advances the main looper's clock by ms and runs everything due by then; this is how these
     * tests let delays, animations and playback updates happen.
     */
    private static void settle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Null when that position has no bound view, so callers only ask for rows on screen.
     */
    private RecyclerViewHolder row(int position) {
        return (RecyclerViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.index_list_tv_title)).getText().toString();
    }
    private String total() {
        return ((TextView) main.findViewById(R.id.list_count_tv)).getText().toString();
    }

    private SmartRefreshLayout refresh() {
        return main.findViewById(R.id.list_refresh_layout);
    }

    /** Expands the row and taps one of its actions. */
    private void action(int position, int id) {
        // Tapping the row expands it; the assertion fails early if the action is not shown, before
        // the click is made.
        row(position).findViewById(R.id.index_list_layout_item).performClick();
        settle(500);
        assertTrue(row(position).findViewById(id).isShown());
        row(position).findViewById(id).performClick();
        settle(100);
    }

    /** Load more as the footer does; the footer closes within 3 s. */
    private boolean loadMore() {
        // autoLoadMore tells whether a load started; the tests expect false once every row is
        // already shown.
        boolean started = refresh().autoLoadMore();
        settle(3000);
        return started;
    }

    /**
     * The latest dialog shown anywhere in the app, so it must be read right after the action that
     * opens it.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Two seconds for the work the button starts, such as renaming or deleting files, and for
        // the list to update.
        settle(2000);
    }

    private int icon(int position) {
        ImageButton b = row(position).findViewById(R.id.list_adapter_play_btn);
        // The resource id the button's drawable was created from, so the play and pause icons are
        // told apart by id.
        return Shadows.shadowOf(b.getDrawable()).getCreatedFromResId();
    }

    private float progress(int position) {
        return ((PlayProgressView) row(position).findViewById(R.id.index_list_progress)).getProgress();
    }

    /**
     * With 12 records the first page holds 10, newest first: row 0 shows 12 and row 9 shows 12 - 9
     * = 3. One load adds the last 2, ending with 1 at position 11, and a further load does not
     * start.
     */
    @Test
    public void listShowsTenNewestFirstWithTotalAndLoadsMoreToTheEnd() throws Exception {
        records(12);
        openRecords();
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("(12)", total());
        assertEquals("录音12", title(0));
        assertEquals("录音3", title(9));
        assertTrue(loadMore());
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("录音1", title(11));
        assertFalse(loadMore());
    }

    @Test
    public void playShowsProgressPausesAndLeavingTheTabPauses() throws Exception {
        records(1);
        openRecords();
        // Opening the tab has already asked for AudioPlayService to start.
        assertEquals(AudioPlayService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
        row(0).findViewById(R.id.list_adapter_play_btn).performClick();
        // State 1 is read as playing and 0 as paused or stopped throughout these tests.
        assertEquals(1, AudioPlayService.getInstance().getState());
        assertEquals(R.drawable.ic_list_adapter_pause, icon(0));
        settle(600);
        // After 600 ms of a 1500 ms record the progress is 600 / 1500 = 40%; the window up to 45
        // leaves room for the real time that waitFor spends.
        assertTrue(Host.waitFor(() -> progress(0) >= 39.9 && progress(0) < 45, 3000));

        row(0).findViewById(R.id.list_adapter_play_btn).performClick();
        assertEquals(0, AudioPlayService.getInstance().getState());
        // Pausing keeps at least the 600 ms already played, and resuming must continue from
        // exactly that position.
        int at = AudioPlayService.mp.getCurrentPosition();
        assertTrue(at >= 600);
        row(0).findViewById(R.id.list_adapter_play_btn).performClick();
        assertEquals(1, AudioPlayService.getInstance().getState());
        assertEquals(at, AudioPlayService.mp.getCurrentPosition());

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_item_home);
        // Leaving the records tab for the home tab pauses playback.
        settle(100);
        assertEquals(0, AudioPlayService.getInstance().getState());
    }

    @Test
    public void playingAnotherRowResetsTheFirstAndTheEndFillsTheProgress() throws Exception {
        records(2);
        openRecords();
        row(0).findViewById(R.id.list_adapter_play_btn).performClick();
        settle(300);
        // Row 0 must have moved before row 1 is tapped, so the reset below is visible.
        assertTrue(Host.waitFor(() -> progress(0) > 0, 3000));
        row(1).findViewById(R.id.list_adapter_play_btn).performClick();
        // Starting another row resets the first row's progress and icon at once, with no looper
        // time in between.
        assertEquals(0, progress(0), 0);
        assertEquals(R.drawable.ic_list_adapter_play, icon(0));
        assertEquals(R.drawable.ic_list_adapter_pause, icon(1));

        // 1600 ms passes the 1500 ms end, so playback completes: state 0, a full bar of 100 and
        // the play icon again.
        settle(1600);
        assertEquals(0, AudioPlayService.getInstance().getState());
        assertEquals(100, progress(1), 0);
        assertEquals(R.drawable.ic_list_adapter_play, icon(1));
        row(1).findViewById(R.id.list_adapter_play_btn).performClick();
        assertEquals(1, AudioPlayService.getInstance().getState());
        // Playing a finished record starts it over from the beginning.
        assertTrue(AudioPlayService.mp.getCurrentPosition() < 100);
        // Leaves the player paused when the test ends.
        AudioPlayService.getInstance().Pause();
    }

    @Test
    public void renameRenamesTheFilesAndTheRow() throws Exception {
        // With a translation, so all three files must follow the new name.
        Audio a = record("hello", "hola");
        openRecords();
        action(0, R.id.list_adapter_rename_layout);
        MaterialDialog d = (MaterialDialog) dialog();
        // The dialog is prefilled with the current title.
        assertEquals("录音", d.getInputEditText().getText().toString());
        d.getInputEditText().setText("meeting");
        press(d, DialogInterface.BUTTON_POSITIVE);

        // Renames stay in the same folder. The WAV becomes meeting.wav and the transcripts become
        // txt_meeting.txt and txt_trans_meeting.txt, with their contents carried along.
        String dir = new File(a.getFilePath()).getParent() + "/";
        Audio row = LitePal.find(Audio.class, a.getId());
        assertEquals("meeting", row.getFileTitle());
        assertEquals(dir + "meeting.wav", row.getFilePath());
        assertEquals(dir + "txt_meeting.txt", row.getTxtPath());
        assertEquals(dir + "txt_trans_meeting.txt", row.getTxtPathTrans());
        assertEquals("hello", FileUtils.getFileContent(row.getTxtPath()).trim());
        assertEquals("hola", FileUtils.getFileContent(row.getTxtPathTrans()).trim());
        // The object a still holds the old paths, which must no longer exist.
        assertFalse(new File(a.getFilePath()).exists());
        assertFalse(new File(a.getTxtPath()).exists());
        assertEquals("meeting", title(0));
        assertEquals("重命名成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameEdgeCases() throws Exception {
        // gone is older, so it is row 1; a is row 0.
        Audio gone = record("x", null);
        Audio a = record("y", null);
        openRecords();
        // the same name: nothing renamed, no toast
        int toasts = ShadowToast.shownToastCount();
        action(0, R.id.list_adapter_rename_layout);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Comparing toast counts, taken before the action, catches any toast whatever its text.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(new File(a.getFilePath()).exists());
        // cancel: nothing changes
        row(0).findViewById(R.id.list_adapter_rename_layout).performClick();
        // The rename entry is tapped without expanding the row again; settle lets the dialog show.
        settle(100);
        ((MaterialDialog) dialog()).getInputEditText().setText("other");
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        // Both the path and the stored title stay as record() saved them.
        assertEquals(a.getFilePath(), LitePal.find(Audio.class, a.getId()).getFilePath());
        assertEquals(app.getString(R.string.recording_data_title), LitePal.find(Audio.class, a.getId()).getFileTitle());
        // audio file gone: the title and the transcript still follow, the path stays
        new File(gone.getFilePath()).delete();
        action(1, R.id.list_adapter_rename_layout);
        ((MaterialDialog) dialog()).getInputEditText().setText("lost");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        Audio row = LitePal.find(Audio.class, gone.getId());
        assertEquals("lost", row.getFileTitle());
        assertEquals(gone.getFilePath(), row.getFilePath());
        assertTrue(row.getTxtPath().endsWith("/txt_lost.txt"));
        assertTrue(new File(row.getTxtPath()).exists());
    }

    @Test
    public void deleteAsksThenRemovesFilesAndRowAndTheListFollows() throws Exception {
        records(1);
        // a is made last, so it is row 0; the other record stays as the single row after the
        // delete.
        Audio a = record("last", null);
        openRecords();
        action(0, R.id.list_adapter_delete_layout);
        // The delete dialog shows the list_dialog_del_tip text; cancelling keeps both rows and the
        // file.
        assertEquals(app.getString(R.string.list_dialog_del_tip), Shadows.shadowOf(dialog()).getMessage().toString());
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, LitePal.count(Audio.class));
        assertTrue(new File(a.getFilePath()).exists());

        // The delete entry is tapped without expanding the row again.
        row(0).findViewById(R.id.list_adapter_delete_layout).performClick();
        settle(100);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(LitePal.find(Audio.class, a.getId()));
        assertFalse(new File(a.getFilePath()).exists());
        assertFalse(new File(a.getTxtPath()).exists());
        // Both the total and the list drop to one, and the remaining row shows 1.
        assertEquals("(1)", total());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("录音1", title(0));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHandsAContentUriToTheShareSheet() throws Exception {
        // a is row 1; missing, whose WAV is deleted, is row 0.
        Audio a = record("s", null);
        Audio missing = record("m", null);
        new File(missing.getFilePath()).delete();
        openRecords();
        // Sharing a record whose file exists starts a chooser that wraps an ACTION_SEND with a
        // read grant on a content Uri.
        action(1, R.id.list_adapter_export_layout);
        Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.jallenex.audiobranch.fileprovider", uri.getAuthority());
        // Querying the Uri through the app's own resolver shows the provider serves that very WAV:
        // its display name and size match the file.
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(new File(a.getFilePath()).getName(), c.getString(c.getColumnIndexOrThrow("_display_name")));
            assertEquals(new File(a.getFilePath()).length(), c.getLong(c.getColumnIndexOrThrow("_size")));
        }

        // Sharing the record with no file starts nothing and shows a toast instead.
        action(0, R.id.list_adapter_export_layout);
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textActionOpensTheRecordPageWithItsTexts() throws Exception {
        record("hello world", null);
        openRecords();
        // The text action opens another activity, which shows the saved transcript in its result
        // field and the voice_do_start label on its import button.
        action(0, R.id.list_adapter_convert_layout);
        Activity page = Host.next(main);
        settle(500);
        assertEquals("hello world", ((TextView) page.findViewById(R.id.et_audio_result)).getText().toString().trim());
        assertEquals(app.getString(R.string.voice_do_start), ((TextView) page.findViewById(R.id.tv_audio_import)).getText().toString());
    }

    /**
     * Exactly 10 rows fill one page. The first load-more still starts but adds nothing, and the
     * next one does not start.
     */
    @Test
    public void exactlyTenRowsIsOnePageAndRefreshBringsNewRowsAndLoadMoreBack() throws Exception {
        records(10);
        openRecords();
        assertEquals("(10)", total());
        assertTrue(loadMore());
        assertEquals(10, list.getAdapter().getItemCount());
        assertFalse(loadMore());

        // A record made after the list loaded appears only after a refresh, which reloads the
        // first page. The total becomes 11 with the new record on top, and the list is back to 10
        // rows until load-more adds the 11th.
        record("new", null);
        assertTrue(refresh().autoRefresh());
        settle(3000);
        assertEquals("(11)", total());
        assertEquals("录音11", title(0));
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(loadMore());
        assertEquals(11, list.getAdapter().getItemCount());
    }
}
