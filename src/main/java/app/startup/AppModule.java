package app.startup;

import android.app.Application;

import app.core2.AppComponent;

import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;

/**
 * Supplies the application component to BaseDrareZaApp's component manager, in the form Hilt
 * generates for a {@code @HiltAndroidApp} application: the component is built from an
 * ApplicationContextModule holding the application.
 */
public final class AppModule implements ComponentSupplier {
    public final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Override
    public Object get() {
        return new AppComponent(new ApplicationContextModule(application));
    }
}
