/*
 * State of a suspended JsonCacheStore.removeEntry call: a name, a value, the held mutex and the
 * resume label. Resuming saves the result, flags the resume and calls removeEntry again, with null
 * for its first argument and this object.
 */
package app.playback;

import app.coroutines.ContinuationImpl;
import continuations.Continuation;
import semaphore.MutexHandle;

public final class NameContinuation extends ContinuationImpl {
    public String name;
    public MutexHandle mutex;
    public String value;
    public int label;
    public Object result;
    public int resultFlags;
    public final JsonCacheStore owner;

    public NameContinuation(final JsonCacheStore owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.resultFlags |= Integer.MIN_VALUE;
        return owner.removeEntry(null, this);
    }
}
