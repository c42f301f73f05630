/*
 * Keeps resume state for FetcherImpl.loadItem. J$0 and L$0 hold a long and a FetcherImpl across
 * the suspension. Each resume sets the label's sign bit and calls loadItem again.
 */
package app.sync;

import app.coroutines.c_2;

public final class FetchItemContinuation extends c_2 {
    public long J$0;
    public FetcherImpl L$0;
    public int label;
    public final FetcherImpl owner;
    public Object result;

    public FetchItemContinuation(FetcherImpl fetcher, c_2 continuation) {
        super(continuation);
        this.owner = fetcher;
    }

    @Override // z3.c_2
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The category argument is 0L here; any earlier long is available to loadItem through J$0.
        return this.owner.loadItem(0L, this);
    }
}
