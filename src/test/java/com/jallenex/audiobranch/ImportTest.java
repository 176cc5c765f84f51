/*
 * Drives the audio and video import flows through the real activities under Robolectric and checks
 * what they leave behind: picked, copied or extracted, transcribed, optionally translated, charged
 * and saved. Speech media is made once per class with espeak-ng and ffmpeg, which must be on the
 * PATH. Each test copies it into a fresh media folder, boots the app with `start`, and moves
 * between screens with the small helpers. Robolectric does not pass activity results between
 * activities, so `choose`, `pickWithManager` and `returnResult` forward each finished page's
 * result to the page that started it. Balances are read back from `Host.server` by the mobile
 * number that `login` derives.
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
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jallenex.audiobranch.activity.BuyCoinActivity;
import com.jallenex.audiobranch.activity.MainActivity;
import com.jallenex.audiobranch.adapter.base.VideoAdapter;
import com.jallenex.audiobranch.dao.Audio;
import com.jallenex.audiobranch.dao.VoiceLanguage;
import com.jallenex.audiobranch.fragment.LoginFragment;
import com.jallenex.audiobranch.utils.FileUtils;
import com.jallenex.audiobranch.utils.SettingUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

/** J4 audio import and J5 video import: picked, copied or extracted, transcribed (and translated), saved. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    /**
     * Built once for the whole class by `makeMedia`; each test copies the ones it needs into its
     * own media folder, so the originals are never changed.
     */
    private static File mp3, mp4;
    /**
     * JUnit makes a new folder tree for every test, so each test's media folder and database files
     * start empty.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private File media;
    /**
     * Set by `login` and used afterwards to read the account's balance from `Host.server`.
     */
    private String mobile;

    @BeforeClass
    public static void makeMedia() throws Exception {
        File dir = Files.createTempDirectory("import").toFile();
        File wav = new File(dir, "speech.wav");
        mp3 = new File(dir, "speech.mp3");
        mp4 = new File(dir, "clip.mp4");
        // The espeak-ng output is the single speech source; the other tests' comments put it at
        // about 3.4 s.
        run("espeak-ng", "-s", "140", "-w", wav.getPath(), "hello world. this is a test of the audio import");
        run("ffmpeg", "-v", "error", "-i", wav.getPath(), mp3.getPath());
        // A 64x64 blue picture at 10 fps is muxed with the speech, and `-shortest` cuts the video
        // at the end of the audio, so the clip lasts as long as the speech (shown as "00:03" in
        // the video list).
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=blue:s=64x64:r=10", "-i", wav.getPath(),
                "-shortest", "-c:v", "mpeg4", "-c:a", "aac", mp4.getPath());
    }

    private static void run(String... cmd) throws Exception {
        // `inheritIO` sends the tool's output to the test log, and a non-zero exit fails the setup
        // instead of leaving missing media.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    /** Boots with these files in the media folder, logged in with this balance (not when negative), to the main screen. */
    private MainActivity start(long balance, File... files) throws Exception {
        // `newFolder` fails if the folder already exists, so `start` can run only once per test.
        media = tmp.newFolder("media");
        for (File f : files) {
            Files.copy(f.toPath(), new File(media, f.getName()).toPath());
        }
        app = Host.boot(media, null);
        SettingUtils.setIsAgreePrivacy(1);
        // Clears any user left from an earlier test, so a negative balance really means not logged
        // in.
        Constants.loginUser = null;
        if (balance >= 0) {
            login(balance);
        }
        return Host.next(Host.launch(app));
    }

    private void login(long balance) throws Exception {
        // The number is derived from the balance so each balance gets its own account: 600 gives
        // "13900001600" and 2 gives "13900001002", which means `login(2)` followed by `login(600)`
        // switches accounts rather than topping one up.
        mobile = "1390000" + (1000 + balance);
        ApiCalls.login(app, mobile, balance);
    }

    /** Host.waitFor with the main looper's clock moving on, so delayed posts (translation polling) run. */
    private static boolean await(BooleanSupplier done, long ms) throws Exception {
        return Host.waitFor(() -> {
            // Each poll moves the main looper's clock forward 100 ms. A plain `Host.waitFor` would
            // never reach messages posted with a delay.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        }, ms);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Activity tapAndNext(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        Host.idle();
        return Host.next(a);
    }

    private void chooseLanguage(Activity page, int button, String name) throws Exception {
        // The language table is filled in the background after boot, so the popup would be empty
        // if opened too early.
        assertTrue(Host.waitFor(() -> LitePal.count(VoiceLanguage.class) > 0, 10000)); // seeded at start
        page.findViewById(button).performClick();
        Host.idle();
        PopupWindow popup = Shadows.shadowOf(app).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.language_select_recyclerView);
        // Waits for the full list before typing, so the search filters the loaded rows and not an
        // empty adapter.
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == LitePal.count(VoiceLanguage.class), 5000)); // the full list first
        ((EditText) popup.getContentView().findViewById(R.id.et_language_select_search)).setText(name);
        // The child count must also be 1: the adapter can report one item before the RecyclerView
        // has laid out a row to click.
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1, 5000));
        list.getChildAt(0).findViewById(R.id.layout_language_select).performClick();
        Host.idle();
    }

    /** Opens a page from the home tab and picks its source language. */
    private Activity openPage(MainActivity main, int button) throws Exception {
        Activity page = tapAndNext(main, button);
        chooseLanguage(page, R.id.tv_audio_from_language, "英语(美国)");
        return page;
    }

    /** Taps the import button: the app's file list opens and shows its files. */
    private static Activity openList(Activity page) throws Exception {
        // The same frame acts as the import button here, as the start button once a file is
        // loaded, and as the close button once a run is over.
        Activity select = tapAndNext(page, R.id.audio_export_frame);
        RecyclerView list = select.findViewById(R.id.select_file_recycler);
        assertTrue(Host.waitFor(() -> list.getChildCount() > 0, 10000));
        return select;
    }

    /** Taps the first row (this view of it) of the file list, which hands the file back to the page. */
    private static void choose(Activity page, Activity select, int rowId) {
        ((RecyclerView) select.findViewById(R.id.select_file_recycler)).getChildAt(0).findViewById(rowId).performClick();
        Host.idle();
        returnResult(page, select);
    }

    /** Taps import, then the list's "file manager" button; the system picker answers with this uri. */
    private static void pickWithManager(Activity page, Uri uri) throws Exception {
        Activity select = tapAndNext(page, R.id.audio_export_frame);
        // The file-manager button is tapped only after the list is visible, i.e. after the page
        // has finished loading.
        assertTrue(Host.waitFor(() -> select.findViewById(R.id.select_file_recycler).getVisibility() == View.VISIBLE, 10000)); // its list has loaded
        select.findViewById(R.id.select_file_manager).performClick();
        Intent picker = Shadows.shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Plays the system picker's part by handing the uri straight back to the selection page.
        Shadows.shadowOf(select).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        returnResult(page, select);
    }

    private static void returnResult(Activity to, Activity from) {
        // The page must already have finished itself. Otherwise its result would not be final and
        // forwarding it would test nothing.
        assertTrue(from.isFinishing());
        // Reuses the intent the starting page recorded, so the result reaches it under the request
        // code it used.
        Intent started = Shadows.shadowOf(to).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(to).receiveResult(started, Shadows.shadowOf(from).getResultCode(), Shadows.shadowOf(from).getResultIntent());
        Host.idle();
    }

    /** Waits for the charge confirmation, checks the seconds it names and accepts it. */
    private void confirmCharge(int seconds) throws Exception {
        assertTrue(await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // `ProgressDialog` is itself an `AlertDialog`, so it is excluded, or a conversion
            // spinner would be taken for the charge prompt.
            return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
        }, 10000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt names the seconds to be charged; an audio run with translation names twice
        // the speech length.
        assertEquals(app.getString(R.string.voice_do_confirm_tip2, String.valueOf(seconds)), Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    private void awaitOver(Activity page) throws Exception {
        // The import button's label changes to the "over" text only when the whole run has ended,
        // whether it succeeded or was canceled.
        assertTrue(await(() -> text(page, R.id.tv_audio_import).equals(app.getString(R.string.voice_do_over)), 30000));
    }

    private void awaitToast(int resId) throws Exception {
        assertTrue(await(() -> app.getString(resId).equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    private static boolean progressShown() {
        // Looks through every dialog shown so far, so the check still passes after a short
        // conversion's progress dialog has closed.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog);
    }

    /** The row's transcript, once saved. */
    private static File savedText(Audio row) throws Exception {
        // The transcript path is written to the row after the run ends, so it is polled before
        // being read.
        assertTrue(await(() -> LitePal.find(Audio.class, row.getId()).getTxtPath() != null, 5000));
        return new File(LitePal.find(Audio.class, row.getId()).getTxtPath());
    }

    @Test
    public void audioIsImportedTranscribedTranslatedAndListed() throws Exception {
        MainActivity main = start(600, mp3);
        Activity page = openPage(main, R.id.main_audio_btn);
        chooseLanguage(page, R.id.tv_audio_to_language, "西班牙语(西班牙)");
        Activity select = openList(page);
        assertEquals("speech", text(select, R.id.id_fileselect_filename));
        choose(page, select, R.id.layout_audio_adapter_item);
        // The charge is 6: 3 whole seconds for transcription plus 3 for translation. This leaves
        // 600 − 6 = 594, as checked below.
        confirmCharge(6); // 3.4 s, twice: transcription and translation
        awaitOver(page);
        // Only an MP3 needs the conversion step, so a progress dialog must have appeared.
        assertTrue(progressShown()); // MP3 -> WAV
        assertTrue(await(() -> text(page, R.id.et_audio_result_trans).trim().length() > 3, 10000));
        String translated = text(page, R.id.et_audio_result_trans).trim();
        assertTrue(await(() -> Host.server.vipMM(mobile) == 594, 5000));

        Audio row = LitePal.order("id").findFirst(Audio.class);
        // The row points at the copy inside the app's storage, and that copy must exist.
        assertTrue(row.getFilePath().endsWith("/speech.mp3") && new File(row.getFilePath()).isFile());
        assertEquals("MP3", row.getFormat());
        String saved = FileUtils.getFileContent(savedText(row).getPath()).trim(); // waits for the save
        assertEquals("es-ES", LitePal.find(Audio.class, row.getId()).getToLanguage());
        assertTrue(saved.length() > 3 && text(page, R.id.et_audio_result).contains(saved));
        // The WAV made for recognition sits beside the MP3 copy and must be deleted once the run
        // ends.
        assertFalse(new File(row.getFilePath().replace(".mp3", ".wav")).exists()); // the converted copy is removed
        assertEquals(translated, FileUtils.getFileContent(LitePal.find(Audio.class, row.getId()).getTxtPathTrans()).trim());

        page.findViewById(R.id.audio_export_frame).performClick(); // closes: the records tab shows the record
        returnResult(main, page);
        // Page 1 of the pager is the records tab, which the main screen switches to when it
        // receives the page's result.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        RecyclerView records = main.findViewById(R.id.list_recycler);
        assertTrue(Host.waitFor(() -> records.getChildCount() == 1, 5000));
        records.getChildAt(0).findViewById(R.id.list_adapter_convert_layout).performClick(); // reopens with both texts
        Host.idle();
        assertEquals(translated, text(Host.next(main), R.id.et_audio_result_trans).trim());

        Activity again = openPage(main, R.id.main_audio_btn); // the same file again adds no row
        choose(again, openList(again), R.id.layout_audio_adapter_item);
        // Choosing the same file a second time is refused with the generic import failure, and no
        // second row is added.
        awaitToast(R.string.file_import_fail);
        assertEquals(1, LitePal.count(Audio.class));
    }

    @Test
    public void backDuringTranscriptionStopsAndSavesWhatIsShown() throws Exception {
        MainActivity main = start(600, mp3);
        Activity page = openPage(main, R.id.main_audio_btn);
        chooseLanguage(page, R.id.tv_audio_to_language, "西班牙语(西班牙)");
        choose(page, openList(page), R.id.layout_audio_adapter_item);
        confirmCharge(6);
        assertTrue(await(() -> text(page, R.id.et_audio_result).trim().length() > 3, 20000));
        // Back before the run ends asks for confirmation; the positive button stops the run and
        // keeps the texts shown so far.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(page::isFinishing, 20000));
        Audio row = LitePal.order("id").findFirst(Audio.class);
        // The saved transcript must match what was on screen when the page closed, even though
        // recognition was cut short.
        assertEquals(text(page, R.id.et_audio_result).trim(), FileUtils.getFileContent(row.getTxtPath()).trim());
        String translated = text(page, R.id.et_audio_result_trans).trim();
        assertTrue(translated.length() > 3);
        assertEquals(translated, FileUtils.getFileContent(row.getTxtPathTrans()).trim());
    }

    @Test
    public void videoSoundIsExtractedTranscribedAndReopensFromRecords() throws Exception {
        MainActivity main = start(600, mp4);
        Activity page = openPage(main, R.id.main_video_btn);
        // On the video page the import button carries the video label.
        assertEquals(app.getString(R.string.video_export), text(page, R.id.tv_audio_import));
        Activity select = openList(page);
        assertEquals("00:03", text(select, R.id.id_videoselect_duration));
        RecyclerView list = select.findViewById(R.id.select_file_recycler);
        // The video list decodes a frame for each row's preview.
        assertNotNull(((VideoAdapter) list.getAdapter()).getItem(0).getPreviewBitmap());
        choose(page, select, R.id.layout_videoselect_adapter_item);
        // Only 3 is charged: there is no target language, so there is no translation pass.
        confirmCharge(3);
        // The extraction of the sound track shows a progress dialog.
        assertTrue(progressShown()); // extraction
        awaitOver(page);
        Audio row = LitePal.order("id").findFirst(Audio.class);
        // The extracted sound is stored as a WAV named after the video with an "audio_" prefix.
        // Source 2 marks a video import, and the length is about 3400 ms, within ±100 ms.
        assertTrue(row.getFilePath().endsWith("/audio_clip.wav"));
        assertEquals(2, (int) row.getFileSource());
        assertEquals(3400, row.getTimes(), 100);
        File txt = savedText(row);
        String shown = text(page, R.id.et_audio_result).trim();
        assertTrue(shown.length() > 3);
        assertEquals(shown, FileUtils.getFileContent(txt.getPath()).trim());
        page.findViewById(R.id.audio_export_frame).performClick();
        returnResult(main, page);

        Activity again = openPage(main, R.id.main_video_btn);
        choose(again, openList(again), R.id.layout_videoselect_adapter_item);
        // A duplicate video gets a different toast ("exists") from a duplicate audio file ("import
        // fail"), and neither adds a row.
        assertEquals(app.getString(R.string.file_import_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, LitePal.count(Audio.class));

        // the record reopens from the records tab with its text, and runs again
        RecyclerView records = main.findViewById(R.id.list_recycler);
        assertTrue(Host.waitFor(() -> records.getChildCount() == 1, 5000));
        records.getChildAt(0).findViewById(R.id.list_adapter_convert_layout).performClick();
        Host.idle();
        Activity reopened = Host.next(main);
        assertEquals(shown, text(reopened, R.id.et_audio_result).trim());
        assertEquals("英语(美国)", text(reopened, R.id.tv_audio_from_language));
        // A reopened record offers to start again and does not show the finished state.
        assertEquals(app.getString(R.string.voice_do_start), text(reopened, R.id.tv_audio_import));
        // Empties the saved transcript, so the check after the re-run can only pass if the re-run
        // writes a new one.
        FileUtils.writeTxtToFile("", txt.getPath());
        reopened.findViewById(R.id.audio_export_frame).performClick();
        confirmCharge(3);
        awaitOver(reopened);
        assertTrue(await(() -> FileUtils.getFileContent(txt.getPath()).trim().length() > 3, 5000));
        // Two 3-second runs of the clip leave 600 − 3 − 3 = 594.
        assertTrue(await(() -> Host.server.vipMM(mobile) == 594, 5000));
    }

    @Test
    public void conversionNeedsLanguageLoginBalanceAndASpeechModel() throws Exception {
        MainActivity main = start(-1, mp3);
        Activity page = tapAndNext(main, R.id.main_audio_btn);
        page.findViewById(R.id.audio_export_frame).performClick();
        // With no source language chosen, tapping import shows a toast and starts nothing.
        assertEquals(app.getString(R.string.voice_tips_selectedlanguage), ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(page).peekNextStartedActivity());

        chooseLanguage(page, R.id.tv_audio_from_language, "英语(美国)");
        choose(page, openList(page), R.id.layout_audio_adapter_item);
        // A file can be chosen while logged out. Starting the run then opens the login page
        // instead of charging.
        assertTrue(await(() -> Shadows.shadowOf(page).peekNextStartedActivity() != null, 5000));
        FragmentActivity loginPage = Host.next(page);
        assertTrue(loginPage.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof LoginFragment);

        // This account has a balance of 2, below the 3 seconds the file needs, so the run is
        // refused and the coin shop opens.
        login(2); // 3 s needed
        page.findViewById(R.id.audio_export_frame).performClick();
        awaitToast(R.string.recording_no_time);
        assertTrue(Host.next(page) instanceof BuyCoinActivity);

        // The server has no speech model for zh-CN. The run is confirmed, then ends with the
        // server's error as a toast, and the balance stays at 600.
        login(600); // no speech model for Chinese: canceled with its error, nothing spent
        chooseLanguage(page, R.id.tv_audio_from_language, "中文(普通话)");
        page.findViewById(R.id.audio_export_frame).performClick();
        confirmCharge(6);
        awaitOver(page);
        assertTrue(ShadowToast.showedToast("no speech model for language zh-CN"));
        assertEquals(600, Host.server.vipMM(mobile));
    }

    @Test
    public void unreadableAndExtensionlessFilesAreRefused() throws Exception {
        MainActivity main = start(600);
        // These files are written after boot but still show in the list, because the list reads
        // the folder when it opens.
        Files.write(new File(media, "bad.mp3").toPath(), "not audio".getBytes());
        Files.write(new File(media, "bad.mp4").toPath(), "not video".getBytes());
        File noExt = new File(media, "clip");
        Files.copy(mp4.toPath(), noExt.toPath());

        Activity audio = openPage(main, R.id.main_audio_btn);
        // A file uri outside the media store is refused at once, with no row added.
        pickWithManager(audio, Uri.fromFile(noExt)); // not in the media store
        awaitToast(R.string.file_import_fail);
        assertEquals(0, LitePal.count(Audio.class));
        // The unreadable MP3 is still copied and gets a row. Its length reads as 0, so the charge
        // prompt names 0, and the failed conversion puts the page back to its start state at no
        // cost.
        choose(audio, openList(audio), R.id.layout_audio_adapter_item); // bad.mp3: copied, then its conversion fails
        confirmCharge(0);
        awaitToast(R.string.voice_format_fail);
        assertEquals(app.getString(R.string.voice_do_start), text(audio, R.id.tv_audio_import));
        assertEquals(600, Host.server.vipMM(mobile));

        Activity video = openPage(main, R.id.main_video_btn);
        pickWithManager(video, Uri.fromFile(noExt));
        // The video page refuses the extensionless file without delay, so the toast is read
        // directly.
        assertEquals(app.getString(R.string.file_import_fail), ShadowToast.getTextOfLatestToast());
        // The next failure shows the same text, so the old toast is cleared to make sure a new one
        // is seen.
        ShadowToast.reset();
        pickWithManager(video, Uri.parse("content://media/external/video/media/1")); // bad.mp4
        awaitToast(R.string.file_import_fail);
        // The only row is the one the bad MP3 left; the bad video adds none.
        assertEquals(1, LitePal.count(Audio.class));
    }
}
