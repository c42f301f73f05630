/*
 * Keeps fetchEpg's locals, its state label and the last resumed value between suspensions, and
 * re-enters fetchEpg with itself when resumed.
 */
package app.epg;

import semaphore.f_2;

import app.coroutines.c_2;

// Continuation state for JsonEpgManager.fetchEpg.
public final class SuspendCall extends c_2 {
    public String key;
    public String name;
    public f_2 flow;
    public boolean started;
    public long timestamp;
    public int stateIndex;
    public Object result;
    public int resumeState;
    public final JsonEpgManager owner;

    public SuspendCall(JsonEpgManager jsonEpgManager, c_2 continuation) {
        super(continuation);
        this.owner = jsonEpgManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Under the Kotlin continuation convention, the set sign bit marks a resumption, so
        // fetchEpg continues from stateIndex and the saved fields.
        this.resumeState |= Integer.MIN_VALUE;
        return this.owner.fetchEpg(null, null, false, this);
    }
}
