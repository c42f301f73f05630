/*
 * Holds only clearCache's flow and state label; resuming stores the incoming value and calls
 * clearCache again with this object.
 */
package app.epg;

import semaphore.a_2;

import app.coroutines.c_2;

// Continuation state for RoomMetadataCache.clearCache.
public final class SuspendRequest extends c_2 {
    public a_2 flow;
    public int stateIndex;
    public Object result;
    public int resumeState;
    public final RoomMetadataCache owner;

    public SuspendRequest(RoomMetadataCache cache, c_2 continuation) {
        super(continuation);
        this.owner = cache;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks the re-entry as a resumption under the Kotlin continuation
        // convention.
        this.resumeState |= Integer.MIN_VALUE;
        return this.owner.clearCache(this);
    }
}
