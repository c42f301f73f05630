/*
 * Toggles two window appearance settings by applying each change twice: once as a bit on the decor
 * view's system UI visibility and once through the window's WindowInsetsController. Both setters
 * set the bit on true and clear it with its complement on false, then pass the stored controller
 * to a helper chosen by the same boolean.
 */
package app.fullscreen;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import app.insets.TextUnits;

public final class InsetsFullscreenController extends TextUnits {
    public final WindowInsetsController insetsController;
    public final Window window;

    public InsetsFullscreenController(Window window) {
        // Window.getInsetsController is an Android API from level 30; the controller is read once
        // here and reused by both setters.
        this.insetsController = window.getInsetsController();
        this.window = window;
    }

    @Override
    public void setImmersiveMode(boolean z) {
        if (z) {
            Window window = this.window;
            if (window != null) {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 16);
            }
            androidx.media3.exoplayer.source.mediaparser.a_2.B(this.insetsController);
            return;
        }
        Window window2 = this.window;
        if (window2 != null) {
            View decorView2 = window2.getDecorView();
            // -17 is the complement of 16, so the AND clears that one bit and keeps the rest:
            // visibility 0x1010 becomes 0x1000.
            decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & (-17));
        }
        androidx.media3.exoplayer.source.mediaparser.a_2.D(this.insetsController);
    }

    @Override
    public void setLightStatusBar(boolean z) {
        if (z) {
            Window window = this.window;
            if (window != null) {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 8192);
            }
            androidx.media3.exoplayer.source.mediaparser.a_2.o(this.insetsController);
            return;
        }
        Window window2 = this.window;
        if (window2 != null) {
            View decorView2 = window2.getDecorView();
            // -8193 is the complement of 8192, clearing only that bit, just as -17 does in
            // setImmersiveMode.
            decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & (-8193));
        }
        androidx.media3.exoplayer.source.mediaparser.a_2.w(this.insetsController);
    }
}
