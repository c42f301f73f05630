/*
 * Carries the key, the held mutex and the resume label of a suspended JsonCacheStore.evict call.
 * On resume it records the result, sets the resumed flag and calls evict again, with a null key
 * argument and this continuation.
 */
package app.playback;

import app.coroutines.ContinuationImpl;
import continuations.Continuation;
import semaphore.MutexHandle;

public final class KeyContinuation extends ContinuationImpl {
    public String key;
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
        return owner.evict(null, this);
    }

    public KeyContinuation(final JsonCacheStore owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }
}
