/*
 * Carries the mutex and resume label for a suspended JsonCacheStore.purgeEpgRows call.
 * invokeSuspend stores the incoming result, marks the call as resumed and runs purgeEpgRows again,
 * handing over this continuation.
 */
package app.playback;

import app.coroutines.ContinuationImpl;
import continuations.Continuation;
import semaphore.MutexHandle;

public final class MutexWaitContinuation extends ContinuationImpl {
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
        return owner.purgeEpgRows(this);
    }

    public MutexWaitContinuation(final JsonCacheStore owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }
}
