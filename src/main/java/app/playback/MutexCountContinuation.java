/*
 * Holds the state of a suspended JsonCacheStore.purgeLegacyLiveRows call, keeping the mutex, a
 * count, an index and the resume label across suspension points. On resume it records the result,
 * marks it as resumed and goes back into purgeLegacyLiveRows with this continuation.
 */
package app.playback;

import app.coroutines.ContinuationImpl;
import continuations.Continuation;
import semaphore.MutexHandle;

public final class MutexCountContinuation extends ContinuationImpl {
    public MutexHandle mutex;
    public int count;
    public int label;
    public int index;
    public Object result;
    public int resultFlags;
    public final JsonCacheStore owner;

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.resultFlags |= Integer.MIN_VALUE;
        return owner.purgeLegacyLiveRows(this);
    }

    public MutexCountContinuation(final JsonCacheStore owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }
}
