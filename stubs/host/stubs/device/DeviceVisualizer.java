/*
 * Device stand-in: the audio visualizer's capture limits, static natives that Robolectric's own
 * ShadowVisualizer (kept for everything else) leaves empty.
 */
package stubs.device;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class DeviceVisualizer extends ShadowVisualizer {
    @Implementation
    protected static int[] getCaptureSizeRange() {
        // This is a fixed range; a real device reports its own hardware capture sizes.
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
