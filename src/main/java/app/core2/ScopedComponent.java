/*
 * Models the activity-retained layer of the Hilt graph. It keeps the app component, builds
 * activity components that point back at both layers, and serves a retained lifecycle object. The
 * lifecycle comes from a DoubleCheck provider, so every call on one ScopedComponent returns the
 * same RetainedLifecycleImpl.
 */
package app.core2;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

public final class ScopedComponent implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    public final ScopedComponent self = this;
    public final AppComponent appComponent;
    public final Provider provider;

    public ScopedComponent(AppComponent appComponent) {
        this.appComponent = appComponent;
        // The factory is wrapped by DoubleCheck rather than used directly.
        this.provider = DoubleCheck.provider(new ProviderFactory());
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
        // Each call creates a new ActivityBuilder and passes this component, so activity scopes
        // share its retained lifecycle.
        return new ActivityBuilder(appComponent, this);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
        // The cast holds because the wrapped ProviderFactory produces only RetainedLifecycleImpl.
        return (ActivityRetainedLifecycle) provider.get();
    }
}
