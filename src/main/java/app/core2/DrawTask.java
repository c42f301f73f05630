package app.core2;

import android.view.View;

import com.drareza.MainActivity;

/** Posted by DrawOnceListener after the first draw: unregisters it, then runs the first-frame work. */
public final class DrawTask implements Runnable {
    public final View view;
    public final DrawOnceListener listener;
    public final MainActivity activity;
    public final Runnable callback;

    public DrawTask(View view, DrawOnceListener listener, MainActivity activity, Runnable callback) {
        this.view = view;
        this.listener = listener;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        // ViewTreeObserver throws IllegalStateException once it is no longer alive, hence the
        // check before removing.
        if (view.getViewTreeObserver().isAlive()) {
            view.getViewTreeObserver().removeOnDrawListener(listener);
        }
        // Runs the first-frame work only when heartbeatEnabled is false.
        if (!activity.heartbeatEnabled.getValue()) {
            callback.run();
        }
    }
}
