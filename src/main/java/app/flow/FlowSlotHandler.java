/*
 * Abstract pair of queries on a SlotOwner: its continuation slots and an acceptance check.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public abstract class FlowSlotHandler {
    public abstract Continuation[] getSlots(SlotOwner owner);
    public abstract boolean canAccept(SlotOwner owner);
}
