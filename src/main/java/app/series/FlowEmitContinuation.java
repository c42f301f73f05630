/*
 * A continuation for collector.emit. On resume it stores the incoming value in result, sets the
 * sign bit of label, and calls emit again with null and itself. It returns whatever emit returns.
 */
package app.series;

import ads.flow.N_2;

public final class FlowEmitContinuation extends z3.c_2 {
    public Object result;

    public int label;

    public final N_2 collector;

    public FlowEmitContinuation(N_2 collector, x3.c_2 continuation) {
        super(continuation);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
