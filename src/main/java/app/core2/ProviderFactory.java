/*
 * Supplies RetainedLifecycleImpl objects through Dagger's Provider interface and keeps no state of
 * its own.
 */
package app.core2;

import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;
import dagger.internal.Provider;

/**
 * Every get() returns a new RetainedLifecycleImpl.
 */
public final class ProviderFactory implements Provider {

    @Override
    public final Object get() {
        return new RetainedLifecycleImpl();
    }
}
