/*
 * State holder for a suspended JsonCacheStore.trimToSizeLimit call: a running position, the
 * iterator in progress and a JsonCacheLruRow. Each resume saves the incoming result, sets the
 * resumed flag and goes back into trimToSizeLimit with this object.
 */
package app.playback;

import java.util.Iterator;

import app.cache.room.JsonCacheLruRow;
import app.coroutines.ContinuationImpl;
import continuations.Continuation;

public final class IteratorContinuation extends ContinuationImpl {
    public long position;
    public Iterator current;
    public JsonCacheLruRow entries;
    public Object result;
    public int resultFlags;
    public final JsonCacheStore owner;

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.resultFlags |= Integer.MIN_VALUE;
        return owner.trimToSizeLimit(this);
    }

    public IteratorContinuation(final JsonCacheStore owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }
}
