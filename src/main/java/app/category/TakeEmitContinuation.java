/*
 * Resume frame for an N_2 collector's emit. On resume it saves the value, marks state with its
 * sign bit and calls emit again passing null and itself.
 */
package app.category;

import ads.flow.N_2;

import x3.c_2;

public final class TakeEmitContinuation extends z3.c_2 {
    public final N_2 collector;
    public Object result;
    public int state;

    public TakeEmitContinuation(N_2 transformingCollector, c_2 continuation) {
        super(continuation);
        this.collector = transformingCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
