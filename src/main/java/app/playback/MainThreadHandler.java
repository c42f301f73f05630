package app.playback;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Holds a {@link Handler} bound to the main looper.
 */
public final class MainThreadHandler {
    public boolean posted;
    public Function0<Unit> callback;
    public final Handler handler;
    public final Runnable postTask;

    public MainThreadHandler() {
        // Bound to the main looper, so posted work runs on the UI thread whichever thread builds
        // this object.
        Handler handler = new Handler(Looper.getMainLooper());
        this.handler = handler;
        // The periodic tick (RunnableTask kind 0): every 30 s while posted stays true, so clearing
        // posted ends the loop at the next tick.
        postTask = new Runnable() {
            @Override
            public void run() {
                if (posted) {
                    Function0<Unit> tick = callback;
                    if (tick != null) tick.invoke();
                    MainThreadHandler.this.handler.postDelayed(this, 30_000L);
                }
            }
        };
    }
}
