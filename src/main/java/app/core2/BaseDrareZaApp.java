/*
 * Base Application for DrareZaApp. It builds the application component manager from an AppModule
 * over itself and forces component creation once in onCreate, before super.onCreate runs.
 */
package app.core2;

import android.app.Application;

import app.startup.AppModule;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

import com.drareza.DrareZaApp;

/** Base Application that owns the application component manager. */
public abstract class BaseDrareZaApp extends Application
        implements GeneratedComponentManagerHolder {

    public final ApplicationComponentManager componentManager =
            new ApplicationComponentManager(new AppModule(this));

    public boolean injected = false;

    @Override
    public final ApplicationComponentManager componentManager() {
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return componentManager.generatedComponent();
    }

    @Override
    public void onCreate() {
        // The injected flag makes this block run once. The getClass() call throws
        // NullPointerException if generatedComponent() returned null, and the casts throw if the
        // component or this app has another type.
        if (!injected) {
            injected = true;
            DrareZaAppInjector injector = (DrareZaAppInjector) componentManager.generatedComponent();
            DrareZaApp app = (DrareZaApp) this;
            injector.getClass();
        }
        super.onCreate();
    }
}
