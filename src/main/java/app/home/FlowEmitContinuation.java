/*
 * Continuation for ads.flow.N_2.emit: when resumed it records the result and calls emit again with
 * itself, passing null as the value.
 */
package app.home;

public final class FlowEmitContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    /**
     * label holds the resume point; its sign bit is the flag set below.
     */
    public int label;
    public final ads.flow.N_2 collector;

    public FlowEmitContinuation(ads.flow.N_2 collector, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the continuation as resumed before re-entering emit.
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
