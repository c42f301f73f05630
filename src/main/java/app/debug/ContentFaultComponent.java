package app.debug;

/**
 * Injector the activity component offers for ContentFaultDebugActivity (Hilt's
 * ContentFaultDebugActivity_GeneratedInjector): the activity has no injected fields, so
 * ContextListener only looks it up.
 */
public interface ContentFaultComponent {
}
