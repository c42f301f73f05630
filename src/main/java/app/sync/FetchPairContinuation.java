/*
 * Keeps resume state for FetcherImpl.loadPairSuspend. J$0, J$1 and L$0 hold two longs and a
 * FetcherImpl across the suspension. Each resume sets the label's sign bit and calls it again.
 */
package app.sync;

import app.coroutines.c_2;

public final class FetchPairContinuation extends c_2 {
    public long J$0;
    public long J$1;
    public FetcherImpl L$0;
    public int label;
    public final FetcherImpl owner;
    public Object result;

    public FetchPairContinuation(FetcherImpl fetcher, c_2 continuation) {
        super(continuation);
        this.owner = fetcher;
    }

    @Override // z3.c_2
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Both long arguments are 0L here; any earlier values are available through J$0 and J$1.
        return this.owner.loadPairSuspend(0L, 0L, this);
    }
}
