/*
 * Saves put's name, extra value, type and flow while it is suspended; resuming records the value
 * and re-enters put with this object.
 */
package app.epg;

import semaphore.a_2;

import app.coroutines.c_2;

// Continuation state for RoomMetadataCache.put.
public final class SuspendPairCall extends c_2 {
    public String name;
    public Object extra;
    public Class type;
    public a_2 flow;
    public int stateIndex;
    public Object result;
    public int resumeState;
    public final RoomMetadataCache owner;

    public SuspendPairCall(RoomMetadataCache cache, c_2 continuation) {
        super(continuation);
        this.owner = cache;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The set sign bit separates a resumed put from a fresh one, so put reads its saved
        // fields.
        this.resumeState |= Integer.MIN_VALUE;
        return this.owner.put(null, null, null, this);
    }
}
