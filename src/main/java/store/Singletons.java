/*
 * Holds two eagerly created shared objects: its own instance and one M4.l_2 reused through
 * DefaultsHolder.
 */
package store;

public final class Singletons {
    public static final Singletons INSTANCE = new Singletons();
    public static final M4.l_2 SHARED = new M4.l_2();
}
