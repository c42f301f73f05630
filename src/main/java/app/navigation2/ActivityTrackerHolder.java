/*
 * Wraps one ActivityTracker in a holder whose public final field is set once at construction.
 */
package app.navigation2;

import com.drareza.data.repository.ActivityTracker;

public final class ActivityTrackerHolder {
    public final ActivityTracker tracker;

    public ActivityTrackerHolder(ActivityTracker tracker) {
        this.tracker = tracker;
    }
}
