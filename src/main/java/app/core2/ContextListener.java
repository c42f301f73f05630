/*
 * Runs Hilt injection for an activity once its context is available. Index 0 treats the owner as
 * MainActivity and any other index treats it as ContentFaultDebugActivity.
 */
package app.core2;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;

import app.debug.ContentFaultComponent;

import com.drareza.MainActivity;
import com.drareza.debug.ContentFaultDebugActivity;

/** Marks an activity as injected once its context becomes available. */
public final class ContextListener implements OnContextAvailableListener {

    public final int index;
    public final ComponentActivity owner;

    public ContextListener(ComponentActivity owner, int i) {
        this.index = i;
        this.owner = owner;
    }

    @Override
    public final void onContextAvailable(Context context) {
        switch (index) {
            case 0: {
                MainActivity activity = (MainActivity) owner;
                // The injected flag makes this run once per activity. getClass() forces the
                // component cast to be checked, and it throws if generatedComponent() returned
                // null.
                if (!activity.injected) {
                    activity.injected = true;
                    ((MainActivityInjector) activity.generatedComponent()).getClass();
                }
                return;
            }
            default: {
                // In this branch the owner must be a ContentFaultDebugActivity, or the cast throws
                // ClassCastException.
                ContentFaultDebugActivity activity = (ContentFaultDebugActivity) owner;
                if (!activity.injected) {
                    activity.injected = true;
                    ((ContentFaultComponent) activity.generatedComponent()).getClass();
                }
                return;
            }
        }
    }
}
