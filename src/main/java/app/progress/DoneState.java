/*
 * Stateless UpdateState singleton with no fields; share INSTANCE, since equality is by identity.
 */
package app.progress;

import app.update2.UpdateState;

public final class DoneState extends UpdateState {
    public static final DoneState INSTANCE = new DoneState();
}
