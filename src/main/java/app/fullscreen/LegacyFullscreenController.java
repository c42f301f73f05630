/*
 * Toggles the immersive setting through window flags and decor-view visibility bits only, using
 * the window held by FullscreenController.
 */
package app.fullscreen;

import android.view.View;
import android.view.Window;

public final class LegacyFullscreenController extends FullscreenController {
    public LegacyFullscreenController(Window window) {
        super(window);
    }

    @Override
    public void setImmersiveMode(boolean z) {
        if (z) {
            // Drop translucent navigation and let the window draw the system bar backgrounds
            this.window.clearFlags(134217728);
            this.window.addFlags(Integer.MIN_VALUE);
            View decorView = this.window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 16);
            return;
        }
        // Turning it off clears only bit 16; the window flags changed when turning it on are left
        // as they are.
        View decorView2 = this.window.getDecorView();
        decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & (-17));
    }
}
