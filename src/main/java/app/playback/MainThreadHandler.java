package app.playback;

import android.os.Handler;
import android.os.Looper;

import com.drareza.ui.screens.player.PlayerActivitySupplier;

/**
 * Holds a {@link Handler} bound to the main looper.
 */
public final class MainThreadHandler {
    public boolean posted;
    public PlayerActivitySupplier callback;
    public final Handler handler;
    public final MainThreadTask postTask;

    public MainThreadHandler() {
        // Bound to the main looper, so posted work runs on the UI thread whichever thread builds
        // this object.
        Handler handler = new Handler(Looper.getMainLooper());
        this.handler = handler;
        postTask = new MainThreadTask(this, 0);
    }
}
