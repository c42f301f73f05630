package app.di;

import app.core2.AppComponent;
import app.core2.ServiceProvider;

import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

/**
 * Builds the scoped provider of one service id of the application component: the id's
 * ServiceProvider wrapped in DoubleCheck, so the service is constructed once.
 */
public final class ProviderFactory {
    private ProviderFactory() {
    }

    public static <T> Provider<T> create(AppComponent component, int id) {
        return DoubleCheck.provider(new ServiceProvider<T>(component, id, 0));
    }
}
