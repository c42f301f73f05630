/*
 * Preserves getIfFresh's name, type, flow and timeout across suspensions, and on resume hands
 * itself back to getIfFresh.
 */
package app.epg;

import semaphore.a_2;

import app.coroutines.c_2;

// Continuation state for RoomMetadataCache.getIfFresh.
public final class SuspendTimedCall extends c_2 {
    public String name;
    public Class type;
    public a_2 flow;
    public long timeout;
    public int stateIndex;
    public Object result;
    public int resumeState;
    public final RoomMetadataCache owner;

    public SuspendTimedCall(RoomMetadataCache cache, c_2 continuation) {
        super(continuation);
        this.owner = cache;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // With the sign bit set the call counts as a resumption; the original timeout stays in the
        // timeout field.
        this.resumeState |= Integer.MIN_VALUE;
        return this.owner.getIfFresh(null, null, 0L, this);
    }
}
