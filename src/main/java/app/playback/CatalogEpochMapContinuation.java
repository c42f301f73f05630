/*
 * Saved state of a suspended JsonCacheStore.storeAll call: the map, the mutex it holds and the
 * resume label. invokeSuspend records the result, flags the resume and calls storeAll again, with
 * null in place of the map and this object as the continuation.
 */
package app.playback;

import java.util.Map;

import app.coroutines.ContinuationImpl;
import continuations.Continuation;
import semaphore.MutexHandle;

public final class CatalogEpochMapContinuation extends ContinuationImpl {
    public Map map;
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
        return owner.storeAll(null, this);
    }

    public CatalogEpochMapContinuation(final JsonCacheStore owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }
}
