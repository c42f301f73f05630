/*
 * Sets Android platform options: fallback line spacing on a StaticLayout.Builder and the display
 * cutout mode of window layout params.
 */
package app.update;

import android.text.StaticLayout;
import android.view.WindowManager;

public abstract class LayoutHelper {
    public static void setFallbackLineSpacing(StaticLayout.Builder bldr, boolean z) {
        bldr.setUseLineSpacingFromFallbacks(z);
    }

    public static void disableDisplayCutout(WindowManager.LayoutParams layoutParams) {
        // 1 is LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES.
        layoutParams.layoutInDisplayCutoutMode = 1;
    }

    public static void allowDisplayCutout(WindowManager.LayoutParams layoutParams) {
        // 3 is LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS.
        layoutParams.layoutInDisplayCutoutMode = 3;
    }
}
