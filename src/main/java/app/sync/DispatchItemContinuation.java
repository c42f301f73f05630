/*
 * Carries the label and result of a suspended FetchDispatcher.dispatchItem call. On resume it sets
 * the label's sign bit and calls dispatchItem on the owning dispatcher with itself.
 */
package app.sync;

import app.coroutines.c_2;

public final class DispatchItemContinuation extends c_2 {
    public int label;
    public final FetchDispatcher owner;
    public Object result;

    public DispatchItemContinuation(FetchDispatcher dispatcher, c_2 continuation) {
        super(continuation);
        this.owner = dispatcher;
    }

    @Override // z3.c_2
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The long argument is always 0L here, because this object keeps no copy of the original
        // value.
        return this.owner.dispatchItem(0L, this);
    }
}
