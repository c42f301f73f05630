package app.core2;

import android.app.Application;

import app.startup.AppModule;

import com.drareza.DrareZaApp;

/** Base Application that owns the application component manager. */
public abstract class BaseDrareZaApp extends Application
        implements p3.b_2 {

    /**
     * Built during field initialization, so generatedComponent works before onCreate.
     */
    public final n3.g_2 componentManager =
            new n3.g_2(new AppModule(this));

    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        return componentManager.generatedComponent();
    }

    @Override
    public void onCreate() {
        // The injected flag keeps the component lookup to one run, before super.onCreate.
        if (!injected) {
            injected = true;
            DrareZaAppInjector injector = (DrareZaAppInjector) componentManager.generatedComponent();
            DrareZaApp app = (DrareZaApp) this;
            injector.getClass();
        }
        super.onCreate();
    }
}
