/*
 * Shared HomeState with no fields of its own, used through INSTANCE.
 */
package app.home;

public final class EmptyHomeState extends HomeState {
    public static final EmptyHomeState INSTANCE = new EmptyHomeState();
}
