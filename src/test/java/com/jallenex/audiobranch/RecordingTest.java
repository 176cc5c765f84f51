/*
 * Drives live recording under Robolectric, from the microphone through recognition and translation
 * to the saved record, and then calls the translator directly. A 16 kHz mono 16-bit WAV is made
 * once with espeak-ng and sox, and every test boots the app with it; the checks treat it as the
 * sound the recorder hears. Tests log in through `ApiCalls`, open the recording page from the home
 * tab, and then poll with a local `waitFor` that advances the main looper in step with real time.
 * The last test calls a `Translator` from `TranslatorMgr` and collects every callback into one
 * synchronized list.
 */
package com.jallenex.audiobranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jallenex.audiobranch.activity.BuyCoinActivity;
import com.jallenex.audiobranch.activity.MainActivity;
import com.jallenex.audiobranch.dao.Audio;
import com.jallenex.audiobranch.dao.TxtLanguage;
import com.jallenex.audiobranch.dao.VoiceLanguage;
import com.jallenex.audiobranch.fragment.LoginFragment;
import com.jallenex.audiobranch.translate.Translator;
import com.jallenex.audiobranch.translate.TranslatorCallBack;
import com.jallenex.audiobranch.translate.TranslatorMgr;
import com.jallenex.audiobranch.translate.TranslatorProvider;
import com.jallenex.audiobranch.utils.FileUtils;
import com.jallenex.audiobranch.utils.SettingUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;
import stubs.device.Device;

/** J3 live recording to text with translation, J13 the translator calls. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private static final String MOBILE = "13800000004";
    private static File wav;
    private Application app;

    @BeforeClass
    public static void speech() throws Exception {
        File dir = Files.createTempDirectory("speech").toFile();
        File raw = new File(dir, "raw.wav");
        wav = new File(dir, "mic.wav");
        // The `en` voice reads two short sentences, giving recognizable English for the checks
        // below.
        assertEquals(0, new ProcessBuilder("espeak-ng", "-v", "en", "-w", raw.getPath(), "hello world. the weather is good today").start().waitFor());
        // Resampled to 16 kHz, 1 channel, 16 bits, i.e. 32000 bytes per second of sound.
        assertEquals(0, new ProcessBuilder("sox", raw.getPath(), "-r", "16000", "-c", "1", "-b", "16", wav.getPath()).start().waitFor());
    }

    @Before
    public void boot() throws Exception {
        // The media path is relative to the working directory. The WAV is passed in as well, and
        // the saved recordings are later compared with it.
        app = Host.boot(new File("target/media"), wav);
        SettingUtils.setIsAgreePrivacy(1);
        Constants.loginUser = null;
    }

    /** Host.waitFor with the main looper's clock moving as real time does, so delayed posts run too. */
    private static boolean waitFor(BooleanSupplier done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // Each pass sleeps 20 ms of real time and advances the looper by 20 ms. Background work
        // gets real time to run, and delayed posts such as the timer and the translation poller
        // fire at their real pace.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // Re-checks once after the deadline, so a condition met during the last sleep still
        // counts.
        return done.getAsBoolean();
    }

    /** The main screen, then the recording page from the home tab's button. */
    private Activity openRecording(MainActivity main) throws Exception {
        // The language table is seeded in the background after launch, and the page reads its
        // default language from it.
        assertTrue(Host.waitFor(() -> LitePal.count(VoiceLanguage.class) > 0, 10000));
        main.findViewById(R.id.main_recording_btn).performClick();
        Host.idle();
        return Host.next(main);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens a language popup, searches, and picks the only row left. */
    private void pickLanguage(Activity page, int button, String search) throws Exception {
        page.findViewById(button).performClick();
        Host.idle();
        PopupWindow pop = Shadows.shadowOf(app).getLatestPopupWindow();
        RecyclerView list = pop.getContentView().findViewById(R.id.language_select_recyclerView);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == LitePal.count(VoiceLanguage.class), 5000));
        ((EditText) pop.getContentView().findViewById(R.id.et_language_select_search)).setText(search);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1, 5000));
        // Forces a layout pass so the filtered RecyclerView creates its row view; without it
        // `getChildAt(0)` can return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).findViewById(R.id.layout_language_select).performClick();
        Host.idle();
        // Picking a language must close the popup.
        assertFalse(pop.isShowing());
    }

    @Test
    public void recordEnglishToSpanishSaveAndSeeItInRecords() throws Exception {
        ApiCalls.login(app, MOBILE, 600);
        MainActivity main = Host.next(Host.launch(app));
        Activity page = openRecording(main);
        assertEquals("英语(美国)", text(page, R.id.tv_recording_from_language));
        // The translation pane is hidden until a target language is chosen, and appears as soon as
        // one is.
        assertEquals(View.GONE, page.findViewById(R.id.frame_recording_result_trans).getVisibility());
        pickLanguage(page, R.id.tv_recording_to_language, "西班牙语(西班牙)");
        assertEquals(View.VISIBLE, page.findViewById(R.id.frame_recording_result_trans).getVisibility());

        page.findViewById(R.id.layout_recording_frame).performClick();
        // The test waits for the translation text because it arrives after the recognized text.
        assertTrue(waitFor(() -> text(page, R.id.et_recording_result_trans).trim().length() > 0, 20000));
        String heard = text(page, R.id.et_recording_result).trim(), translated = text(page, R.id.et_recording_result_trans).trim();
        // Recognized text is expected as lower-case words, apostrophes and spaces only.
        assertTrue(heard.matches("[a-z' ]+"));
        assertFalse(translated.equals(heard));
        assertFalse(text(page, R.id.tv_recording_timer).equals("00:00:00"));
        page.findViewById(R.id.btn_recording_copy_from).performClick();
        Host.idle();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(heard, clip.getPrimaryClip().getItemAt(0).getText().toString().trim());
        page.findViewById(R.id.btn_recording_copy_to).performClick();
        Host.idle();
        assertEquals(translated, clip.getPrimaryClip().getItemAt(0).getText().toString().trim());

        page.findViewById(R.id.img_recording_save).performClick();
        assertTrue(waitFor(page::isFinishing, 20000));
        Audio audio = LitePal.order("id").find(Audio.class).get(0);
        assertEquals("es-ES", audio.getToLanguage());
        assertTrue(FileUtils.getFileContent(audio.getTxtPath()).startsWith(heard));
        assertTrue(FileUtils.getFileContent(audio.getTxtPathTrans()).startsWith(translated));
        assertTrue(new File(audio.getTxtPath()).getName().startsWith("txt_rec_"));
        // The saved audio must be a RIFF (WAV) file holding more than two seconds of sound: 32000
        // bytes per second × 2 = 64000 bytes.
        byte[] head = Files.readAllBytes(new File(audio.getFilePath()).toPath());
        assertEquals("RIFF", new String(head, 0, 4, "US-ASCII"));
        assertTrue(head.length > 32000 * 2);
        // Times are kept in milliseconds, and integer division drops the fraction, e.g. 3400 ms
        // gives 3 s.
        long seconds = audio.getTimes() / 1000;
        assertTrue(seconds > 0);
        // Two units are charged per whole second, e.g. 3 s leaves 600 − 6 = 594.
        assertEquals(600 - 2 * seconds, Host.server.vipMM(MOBILE));

        // Forwards the finished page's result to the main screen, which refreshes the records list
        // and switches to it.
        Shadows.shadowOf(main).receiveResult(page.getIntent(), Shadows.shadowOf(page).getResultCode(), Shadows.shadowOf(page).getResultIntent());
        assertTrue(waitFor(() -> text(main, R.id.list_count_tv).equals("(1)"), 5000));
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());

        Activity again = openRecording(main); // a second recording's WAV holds its own audio only
        again.findViewById(R.id.layout_recording_frame).performClick();
        assertTrue(waitFor(() -> text(again, R.id.et_recording_result).trim().length() > 0, 20000));
        again.findViewById(R.id.img_recording_save).performClick();
        assertTrue(waitFor(again::isFinishing, 20000));
        for (Audio a : LitePal.order("id").find(Audio.class)) { // past the microphone's speech only its silence follows
            byte[] saved = Files.readAllBytes(new File(a.getFilePath()).toPath());
            // Starts at the source WAV's length, header included. From there on, the test expects
            // only zero bytes in each saved recording, so a second recording must not repeat the
            // first one's sound.
            for (int i = (int) wav.length(); i < saved.length; i++) {
                assertEquals(0, saved[i]);
            }
        }
    }

    @Test
    public void savingAPausedTranslatedRecordingWaitsForNothingMore() throws Exception {
        ApiCalls.login(app, MOBILE, 600);
        Activity page = openRecording(Host.next(Host.launch(app)));
        pickLanguage(page, R.id.tv_recording_to_language, "西班牙语(西班牙)");
        View record = page.findViewById(R.id.layout_recording_frame);
        record.performClick();
        assertTrue(waitFor(() -> text(page, R.id.et_recording_result_trans).trim().length() > 0, 20000));
        record.performClick();
        assertTrue(waitFor(() -> page.findViewById(R.id.img_recording_play).getVisibility() == View.VISIBLE, 5000));
        // Does nothing for 2 s except let time pass; the translation poller stops while paused, so
        // saving has nothing left to wait for.
        waitFor(() -> false, 2000); // paused: the translation poller ends
        String heard = text(page, R.id.et_recording_result).trim(), translated = text(page, R.id.et_recording_result_trans).trim();

        page.findViewById(R.id.img_recording_save).performClick();
        assertTrue(waitFor(page::isFinishing, 20000));
        Audio audio = LitePal.order("id").findFirst(Audio.class);
        assertEquals("RIFF", new String(Files.readAllBytes(new File(audio.getFilePath()).toPath()), 0, 4, "US-ASCII"));
        // The saved texts must equal exactly what was shown at pause; later output would break the
        // equality.
        assertEquals(heard, FileUtils.getFileContent(audio.getTxtPath()).trim());
        assertEquals(translated, FileUtils.getFileContent(audio.getTxtPathTrans()).trim());
    }

    @Test
    public void startNeedsLoginThenBalance() throws Exception {
        MainActivity main = Host.next(Host.launch(app));
        Activity page = openRecording(main);
        page.findViewById(R.id.layout_recording_frame).performClick();
        // Starting while logged out opens the login page instead of recording.
        assertTrue(Host.waitFor(() -> Shadows.shadowOf(page).peekNextStartedActivity() != null, 5000));
        FragmentActivity login = Host.next(page);
        assertTrue(login.getSupportFragmentManager().getFragments().get(0) instanceof LoginFragment);

        // Logs in with `Constants.userOverTimes` as the balance, which the test expects to be too
        // little to start.
        ApiCalls.login(app, MOBILE, Constants.userOverTimes);
        page.findViewById(R.id.layout_recording_frame).performClick();
        assertTrue(Host.waitFor(() -> Shadows.shadowOf(page).peekNextStartedActivity() != null, 5000));
        assertTrue(Host.next(page) instanceof BuyCoinActivity);
        assertEquals(app.getString(R.string.recording_no_time), ShadowToast.getTextOfLatestToast());
        // The pause button stays hidden, showing that recording never started.
        assertEquals(View.GONE, page.findViewById(R.id.img_recording_pause).getVisibility());
    }

    @Test
    public void pauseResumeResetAndBackDiscards() throws Exception {
        ApiCalls.login(app, MOBILE, 600);
        Activity page = openRecording(Host.next(Host.launch(app)));
        View record = page.findViewById(R.id.layout_recording_frame);
        record.performClick();
        assertTrue(waitFor(() -> text(page, R.id.et_recording_result).trim().length() > 0, 20000));
        record.performClick();
        assertTrue(waitFor(() -> page.findViewById(R.id.img_recording_play).getVisibility() == View.VISIBLE, 5000));
        String timer = text(page, R.id.tv_recording_timer);
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_recording_save).getVisibility());
        // Leaves the page paused for 1.5 s of real time before resuming.
        waitFor(() -> false, 1500); // a user's pause: the recognizer stops meanwhile

        // With the microphone taken away, the resumed stretch hears nothing. The second pause then
        // ends with the no-voice toast, while the timer keeps counting.
        Device.setMicrophone(null);
        record.performClick();
        assertTrue(waitFor(() -> page.findViewById(R.id.img_recording_pause).getVisibility() == View.VISIBLE, 5000));
        // Timer strings are zero-padded "HH:MM:SS", so comparing them as strings orders them like
        // times, e.g. "00:00:04" > "00:00:03".
        assertTrue(waitFor(() -> text(page, R.id.tv_recording_timer).compareTo(timer) > 0, 5000)); // the timer counts on
        record.performClick();
        assertTrue(waitFor(() -> app.getString(R.string.recording_no_voice).equals(ShadowToast.getTextOfLatestToast()), 10000));

        page.findViewById(R.id.img_recording_reset).performClick();
        // Reset zeroes the timer and empties the recognized text.
        assertTrue(waitFor(() -> text(page, R.id.tv_recording_timer).equals("00:00:00") && text(page, R.id.et_recording_result).isEmpty(), 5000));

        record.performClick();
        assertTrue(waitFor(() -> page.findViewById(R.id.img_recording_pause).getVisibility() == View.VISIBLE, 5000));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ask);
        // The negative button leaves without saving, so no row is written.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(waitFor(page::isFinishing, 10000));
        assertEquals(0, LitePal.count(Audio.class));
    }

    @Test
    public void translatorCallsAndTheirErrors() throws Exception {
        Translator t = TranslatorMgr.getInstance().create(TranslatorProvider.Microsoft, app);
        // Callbacks arrive on background threads, so the list is synchronized.
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        TranslatorCallBack cb = new TranslatorCallBack() {
            @Override
            public void text2TextCallback(String s) {
                got.add(s);
            }

            @Override
            public void text2TextLanguagesCallback(int ok, List<TxtLanguage> list) {
                // Records the ok flag, the first language's code and the list size, e.g. "1:es/2"
                // for an ok answer of two languages starting with es.
                got.add(ok + ":" + (list == null ? null : list.get(0).getLanguage() + "/" + list.size()));
            }

            @Override
            public void translatored(String txt, String target) {
                got.add("heard:" + txt);
            }

            @Override
            public void translatorFial(String error) {
                got.add("fail:" + error);
            }

            @Override
            public void translatorStarted(File file) {
                got.add("started");
            }

            @Override
            public void synthesisCanceled(String code) {
                got.add("canceled");
            }
        };
        t.text2Text("en", "es", "the weather is good", cb);
        t.text2Text("en", "zh-Hans", "the weather is good", cb);
        // The two requests can finish in either order, so the checks use `contains` and not
        // positions.
        assertTrue(waitFor(() -> got.size() == 2, 10000));
        assertTrue(got.contains("El tiempo es bien"));
        // The zh-Hans request gets the bare string "error" through the same text callback.
        assertTrue(got.contains("error"));

        got.clear();
        t.getTextLanguages("es", cb);
        assertTrue(waitFor(() -> got.size() == 1, 5000));
        assertEquals("1:es/2", got.get(0));
        String hosts = System.getProperty("xhttp.hosts");
        // Points every host at port 1 so no server can answer. The next line's answer is asserted
        // without waiting, so it must come back before `getTextLanguages` returns, without the
        // network.
        System.setProperty("xhttp.hosts", hosts.replaceAll(":\\d+", ":1"));
        t.getTextLanguages("en", cb);
        System.setProperty("xhttp.hosts", hosts);
        assertEquals("1:en/2", got.get(1));

        t.initLanguage();
        // The test expects exactly 105 languages once seeding ends, with en-US stored under its
        // Chinese display name.
        assertTrue(waitFor(() -> LitePal.count(VoiceLanguage.class) == 105, 10000));
        assertEquals("英语(美国)", LitePal.where("language=?", "en-US").findFirst(VoiceLanguage.class).getName());

        got.clear();
        t.file2Text(wav.getPath(), "zh-CN", "zh-CN", 1, 1, cb);
        assertTrue(waitFor(() -> got.size() > 0, 10000));
        // Recognition in zh-CN fails, and the failure message names the language.
        assertTrue(got.get(0), got.get(0).startsWith("fail:") && got.get(0).contains("zh-CN"));
        got.clear();
        t.file2Text(wav.getPath(), "en-US", "en-US", 1, 1, cb);
        assertTrue(waitFor(() -> got.size() > 1, 10000));
        // English gives at least two callbacks; the second must be the recognized text.
        assertTrue(got.toString(), got.get(1).matches("heard:[a-z' ]+"));

        File mp3 = new File(wav.getParent(), "canceled.mp3"); // canceled while it is converted to WAV: nothing is heard
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i", wav.getPath(), mp3.getPath()).start().waitFor());
        got.clear();
        t.file2Text(mp3.getPath(), "en-US", "en-US", 1, 1, cb);
        // A second call, with 2 as its fourth argument, is made while the first is still
        // converting the MP3 to WAV. The test expects one "canceled" callback and nothing else
        // from either call.
        t.file2Text(mp3.getPath(), "en-US", "en-US", 2, 1, cb);
        assertTrue(waitFor(() -> got.contains("canceled"), 10000));
        // Waits another second so that any late "started" or "heard" callback would show up in the
        // exact-list check below.
        waitFor(() -> false, 1000);
        assertEquals("[canceled]", got.toString());
    }
}
