package app.core2;

import di.Provider3;
import components.InjectionHolder;

/**
 * Every get() returns a new InjectionHolder.
 */
public final class ProviderFactory implements Provider3 {

    @Override
    public final Object get() {
        return new InjectionHolder();
    }
}
