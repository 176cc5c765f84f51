/*
 * Checks the update prompt that MainActivity shows at start, against the server Host started. Each
 * test sets the version the server reports, launches the app and waits for a dialog. Host.boot
 * points XHttp at that server again before each test. The @After puts back the version with which
 * no prompt appears, because the server is kept for the whole JVM and would otherwise prompt in
 * later tests.
 */
package com.jallenex.audiobranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.jallenex.audiobranch.activity.MainActivity;
import com.jallenex.audiobranch.utils.SettingUtils;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;

/** J12: the update check the main screen makes at start. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private Application app;

    @Before
    public void boot() throws Exception {
        app = Host.boot(new File("target/media"), null);
        SettingUtils.setIsAgreePrivacy(1);
    }

    @After
    public void sameVersionAgain() {
        Host.server.setUpdate("1.0.0", "http://api.service.example/download/app.apk", "", false);
    }

    private MainActivity start() throws Exception {
        MainActivity main = Host.next(Host.launch(app));
        // Waits up to 3 s for any dialog and ignores the result, so when none comes the test
        // spends the whole 3 s before asserting.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null, 3000);
        return main;
    }

    @Test
    public void newerVersionPromptsAndHandsTheUrlToTheSystem() throws Exception {
        Host.server.setUpdate("1.0.1", "http://api.service.example/download/app-1.0.1.apk", "修复若干问题");
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Shadows.shadowOf(dialog).getTitle().toString().contains("1.0.1"));
        assertEquals("修复若干问题", Shadows.shadowOf(dialog).getMessage().toString());
        // Accepting hands the download URL to the system as an ACTION_VIEW intent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent view = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://api.service.example/download/app-1.0.1.apk", view.getDataString());
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedCheckOffersTheDownloadPage() throws Exception {
        // Points the API host at an address where the check fails; the next boot sets xhttp.hosts
        // back to the server, so only this test is affected.
        System.setProperty("xhttp.hosts", "api.service.example=127.0.0.1:1");
        start();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Shadows.shadowOf(tip).getMessage().toString().contains("检查更新失败"));
        // On failure, the tip's positive button opens the download page in the system instead.
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("http://app.protocol-site.example/download.html", Shadows.shadowOf(app).getNextStartedActivity().getDataString());
    }
}
