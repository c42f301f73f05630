/*
 * Declares five shared SingletonState markers. Each is a single static instance named after the
 * state it tags, and all five are built with the same second argument, 2.
 */
package app.select;

import app.crypto.SingletonState;

/** Marker symbols that tag registration, completion, cancellation and result states. */
public abstract class StateMarkers {

    public static final SingletonState STATE_REG = new SingletonState("STATE_REG", 2);

    public static final SingletonState STATE_COMPLETED = new SingletonState("STATE_COMPLETED", 2);

    public static final SingletonState STATE_CANCELLED = new SingletonState("STATE_CANCELLED", 2);

    public static final SingletonState NO_RESULT = new SingletonState("NO_RESULT", 2);

    public static final SingletonState PARAM_CLAUSE_0 = new SingletonState("PARAM_CLAUSE_0", 2);
}
