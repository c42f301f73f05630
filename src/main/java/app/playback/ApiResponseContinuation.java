/*
 * Holds the state of a suspended JsonCacheStore.storeResponse call: the key, the response, the
 * mutex it holds, an index, start and end times, and the label that selects where execution picks
 * up. Each resume goes back into storeResponse through invokeSuspend.
 */
package app.playback;

import com.drareza.network.ApiResponse;

import app.coroutines.ContinuationImpl;
import continuations.Continuation;
import semaphore.MutexHandle;

public final class ApiResponseContinuation extends ContinuationImpl {
    public String key;
    public ApiResponse response;
    public MutexHandle mutex;
    public int index;
    public int label;
    public long startMs;
    public long endMs;
    public Object result;
    public int resultFlags;
    public final JsonCacheStore owner;

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.resultFlags |= Integer.MIN_VALUE;
        // Both regular arguments are passed as null, and this object, with its saved fields, is
        // passed as the continuation.
        return owner.storeResponse(null, null, this);
    }

    public ApiResponseContinuation(final JsonCacheStore owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }
}
