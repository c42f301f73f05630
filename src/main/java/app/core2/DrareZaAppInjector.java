package app.core2;

/**
 * Injector the application component offers for DrareZaApp (Hilt's DrareZaApp_GeneratedInjector).
 * DrareZaApp has no injected fields, so BaseDrareZaApp only looks the injector up.
 */
public interface DrareZaAppInjector {
}
