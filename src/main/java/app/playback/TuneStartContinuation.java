/*
 * Carries startedAtMs through a suspended StreamFaultSuppressStore.pruneExpired call. On resume it
 * saves the result, sets the resumed flag and calls the static pruneExpired with the owning store
 * and this continuation.
 */
package app.playback;

import app.coroutines.ContinuationImpl;
import continuations.Continuation;

public final class TuneStartContinuation extends ContinuationImpl {
    public long startedAtMs;
    public Object result;
    public int resultFlags;
    public final StreamFaultSuppressStore owner;

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.resultFlags |= Integer.MIN_VALUE;
        return StreamFaultSuppressStore.pruneExpired(owner, this);
    }

    public TuneStartContinuation(final StreamFaultSuppressStore owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }
}
