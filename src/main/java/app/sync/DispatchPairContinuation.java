/*
 * Carries the label and result of a suspended FetchDispatcher.dispatchPair call. On resume it sets
 * the label's sign bit and calls dispatchPair on the owning dispatcher with itself.
 */
package app.sync;

import app.coroutines.c_2;

public final class DispatchPairContinuation extends c_2 {
    public int label;
    public final FetchDispatcher owner;
    public Object result;

    public DispatchPairContinuation(FetchDispatcher dispatcher, c_2 continuation) {
        super(continuation);
        this.owner = dispatcher;
    }

    @Override // z3.c_2
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Both long arguments are 0L on resume, because this object stores neither original value.
        return this.owner.dispatchPair(0L, 0L, this);
    }
}
