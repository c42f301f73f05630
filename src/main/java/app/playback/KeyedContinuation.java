/*
 * State of a suspended JsonCacheStore.readCached call: the key, the mutex, a CachePolicy, the
 * cache entity read so far, a count, a time and the resume label. invokeSuspend saves the result,
 * marks the resume and goes back into readCached, with null in place of the key.
 */
package app.playback;

import app.cache.room.JsonCacheEntity;
import app.coroutines.ContinuationImpl;
import continuations.Continuation;
import semaphore.MutexHandle;

public final class KeyedContinuation extends ContinuationImpl {
    public String key;
    public MutexHandle mutex;
    public CachePolicy lookup;
    public JsonCacheEntity entry;
    public int label;
    public int count;
    public long time;
    public Object result;
    public int resultFlags;
    public final JsonCacheStore owner;

    public KeyedContinuation(final JsonCacheStore owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.resultFlags |= Integer.MIN_VALUE;
        return owner.readCached(null, this);
    }
}
