package app.core2;

import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.internal.Preconditions;

/** Builder of the activity-retained component (ScopedComponent), one per retained activity. */
public final class RetainedComponentBuilder implements ActivityRetainedComponentBuilder {
    public final AppComponent appComponent;
    public SavedStateHandleHolder savedStateHandleHolder;

    public RetainedComponentBuilder(AppComponent appComponent) {
        this.appComponent = appComponent;
    }

    @Override
    public RetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
        this.savedStateHandleHolder = Preconditions.checkNotNull(holder);
        return this;
    }

    @Override
    public ActivityRetainedComponent build() {
        Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
        return new ScopedComponent(appComponent);
    }
}
