/*
 * Resumes a suspended N_2.emit call: invokeSuspend keeps the resumed value in result, sets label's
 * sign bit and calls collector.emit again with itself.
 */
package app.streams;

import ads.flow.N_2;

public final class CollectContinuation extends z3.c_2 {
    public final N_2 collector;
    public Object result;
    public int label;

    public CollectContinuation(N_2 transformingCollector, x3.c_2 continuation) {
        super(continuation);
        this.collector = transformingCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
