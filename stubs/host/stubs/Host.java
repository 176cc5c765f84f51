/*
 * Host side of the app's runs under Robolectric (the phone here): starts the stand-in servers,
 * points the XHttp stand-in at them, sets up the device stand-in, launches the app from its
 * manifest, waits for its background work and takes screenshots. Used by the start command
 * (AppStart) and by the tests.
 */
package stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.device.Device;
import stubs.server.StubServer;

public final class Host {
    public static StubServer server;

    private Host() {
    }

    /** Starts the stand-in server (once per JVM) and the device; media files come from mediaDir. */
    public static Application boot(File mediaDir, File micWav) throws Exception {
        if (server == null) {
            server = StubServer.start();
        }
        System.setProperty("xhttp.hosts", server.hostsProperty());
        Application app = RuntimeEnvironment.getApplication();
        Device.install(app, mediaDir, micWav);
        return app;
    }

    /** Launches the app's launcher activity as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Application app) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that the given one asked the system to start. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = Shadows.shadowOf((Application) from.getApplicationContext()).getNextStartedActivity();
        }
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets background work (HTTP, recognition, conversion) post back until the condition holds. */
    public static boolean waitFor(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        idle();
        return done.getAsBoolean();
    }

    /** Draws the activity's window (and a dialog showing over it) into a PNG file. */
    public static File screenshot(Activity activity, File out) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) { // a dialog has its own window: draw it on top, centred and dimmed behind
            View top = dialog.getWindow().getDecorView();
            canvas.drawColor(0x80000000);
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
