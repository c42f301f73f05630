/*
 * Carries get's name, type and flow across suspension; on resume it stores the delivered value and
 * calls get again with itself.
 */
package app.epg;

import semaphore.a_2;

import app.coroutines.c_2;

// Continuation state for RoomMetadataCache.get.
public final class SuspendLookup extends c_2 {
    public String name;
    public Class type;
    public a_2 flow;
    public int stateIndex;
    public Object result;
    public int resumeState;
    public final RoomMetadataCache owner;

    public SuspendLookup(RoomMetadataCache cache, c_2 continuation) {
        super(continuation);
        this.owner = cache;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit tells get this is a resumption driven by stateIndex, not a fresh lookup.
        this.resumeState |= Integer.MIN_VALUE;
        return this.owner.get(null, null, this);
    }
}
