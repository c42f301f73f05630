/*
 * Exposes the Singletons instance as a constant that DefaultsHolder reads before using
 * Singletons.SHARED.
 */
package store;

public interface ExtendedDefaults extends DefaultsHolder {
    Singletons INSTANCE_HOLDER = Singletons.INSTANCE;
}
