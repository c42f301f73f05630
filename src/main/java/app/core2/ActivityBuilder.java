package app.core2;

import android.app.Activity;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.internal.Preconditions;

/** Builder of the activity component (PlayerActivityInjector), one per activity instance. */
public final class ActivityBuilder implements ActivityComponentBuilder {
    public final AppComponent appComponent;
    public final ScopedComponent activityRetainedComponent;
    public Activity activity;

    public ActivityBuilder(AppComponent appComponent, ScopedComponent activityRetainedComponent) {
        this.appComponent = appComponent;
        this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public ActivityBuilder activity(Activity activity) {
        this.activity = Preconditions.checkNotNull(activity);
        return this;
    }

    @Override
    public ActivityComponent build() {
        Preconditions.checkBuilderRequirement(activity, Activity.class);
        return new PlayerActivityInjector(appComponent, activityRetainedComponent);
    }
}
