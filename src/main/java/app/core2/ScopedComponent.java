package app.core2;

import di.CachingProvider;
import di.Provider3;
import generated.GeneratedComponent;
import generated.ComponentLifecycle;
import binding.InjectorBinding;

/**
 * Holds one provider per component, built when the component is created.
 */
public final class ScopedComponent implements GeneratedComponent, ComponentLifecycle, InjectorBinding {
    public final ScopedComponent self = this;
    public final AppComponent appComponent;
    public final Provider3 provider;

    public ScopedComponent(AppComponent appComponent) {
        this.appComponent = appComponent;
        // The factory is wrapped by CachingProvider rather than used directly.
        this.provider = CachingProvider.of(new ProviderFactory());
    }
}
