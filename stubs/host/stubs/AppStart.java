/*
 * The start command (see README): boots the app under Robolectric from its manifest, with the
 * stand-in servers running, and saves a screenshot of what the app shows.
 * -Dstart.screenshot=FILE (default target/screenshots/start.png), -Dstart.media=DIR (media store folder),
 * -Dstart.mic=WAV (what the microphone hears), -Dstart.agree=true (tap "同意" and show the next screen).
 */
package stubs;

import android.app.Activity;
import android.app.Application;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        String mic = System.getProperty("start.mic");
        Application app = Host.boot(new File(System.getProperty("start.media", "target/media")), mic == null ? null : new File(mic));
        Activity shown = Host.launch(app);
        Host.waitFor(() -> false, 1500);
        if (Boolean.getBoolean("start.agree")) {
            shown.findViewById(app.getResources().getIdentifier("power_btn_agree", "id", app.getPackageName())).performClick();
            shown = Host.next(shown);
            Host.waitFor(() -> false, 1500);
        }
        File out = Host.screenshot(shown, new File(System.getProperty("start.screenshot", "target/screenshots/start.png")));
        System.out.println("app started: " + shown.getClass().getSimpleName() + ", screenshot " + out.getAbsolutePath());
    }
}
