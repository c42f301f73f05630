package app.core2;

/**
 * Injector the activity component offers for MainActivity (Hilt's MainActivity_GeneratedInjector).
 * MainActivity has no injected fields, so ContextListener only looks the injector up.
 */
public interface MainActivityInjector {
}
