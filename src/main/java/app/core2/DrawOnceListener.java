/*
 * Watches a view's draw callbacks, and the first time one fires it queues a DrawTask on that view
 * carrying the view, this listener, the activity and a callback.
 */
package app.core2;

import android.view.View;
import android.view.ViewTreeObserver;

import com.drareza.MainActivity;

// Posts a single task to the view on the first draw pass.
public final class DrawOnceListener implements ViewTreeObserver.OnDrawListener {
    public boolean posted;
    public final View watchdogView;
    public final MainActivity activity;
    public final Runnable callback;

    public DrawOnceListener(View watchdogView, MainActivity activity, Runnable callback) {
        this.watchdogView = watchdogView;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onDraw() {
        // The flag is set before posting, so later frames return here and cannot post a second
        // task.
        if (this.posted) {
            return;
        }
        this.posted = true;
        View view = this.watchdogView;
        Runnable callback = this.callback;
        MainActivity activity = this.activity;
        view.post(new DrawTask(view, this, activity, callback));
    }
}
