/*
 * Carries the locals of UpdateChecker.checkForUpdate (url, manager and several counters) across a
 * suspension. On resume it records the result, sets the top bit of stateBits and calls
 * checkForUpdate again with its owner and itself.
 */
package app.update;

import com.drareza.network.CronetManager;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StartUpdateContinuation extends ContinuationImpl {
    public int attempt;
    public int count;
    public int step;
    public CronetManager manager;
    public final UpdateChecker owner;
    public int retries;
    public Object result;
    public int stateBits;
    public String url;

    public StartUpdateContinuation(UpdateChecker updateChecker, ContinuationImpl continuation) {
        super(continuation);
        this.owner = updateChecker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateBits |= Integer.MIN_VALUE;
        return UpdateChecker.checkForUpdate(this.owner, this);
    }
}
