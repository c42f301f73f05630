/*
 * Stores the mutex and resume label while JsonCacheStore.loadAllEntries is suspended. When
 * resumed, it keeps the delivered result, sets the resumed flag and calls loadAllEntries again
 * with this object as its continuation.
 */
package app.playback;

import app.coroutines.ContinuationImpl;
import continuations.Continuation;
import semaphore.MutexHandle;

public final class MutexStepContinuation extends ContinuationImpl {
    public MutexHandle mutex;
    public int label;
    public Object result;
    public int resultFlags;
    public final JsonCacheStore owner;

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.resultFlags |= Integer.MIN_VALUE;
        return owner.loadAllEntries(this);
    }

    public MutexStepContinuation(final JsonCacheStore owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }
}
