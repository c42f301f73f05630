/*
 * Keeps ContinueWatchingItem.transact resumable: transaction and database carry values across a
 * suspension. invokeSuspend stores the result, sets label's sign bit and calls owner.transact
 * again with nulls and itself.
 */
package sqlite;

public final class SuspendContinuation extends z3.c_2 {
    public ContinueWatchingItem transaction;
    public E1.a_2 database;
    public Object result;
    public int label;
    public final ContinueWatchingItem owner;

    public SuspendContinuation(ContinueWatchingItem continueWatchingItem, z3.c_2 continuation) {
        super(continuation);
        this.owner = continueWatchingItem;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.transact(null, null, this);
    }
}
