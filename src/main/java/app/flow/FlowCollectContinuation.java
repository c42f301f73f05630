/*
 * Suspension state for ValueCollector.emit that holds the label, the pending result and values
 * kept across suspension; invokeSuspend re-enters emit with this object.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowCollectContinuation extends ContinuationImpl {
    public final ValueCollector flow;
    public ValueCollector currentFlow;
    public int label;
    public Object collectValue;
    public Object result;

    public FlowCollectContinuation(ValueCollector flow, Continuation callback) {
        super(callback);
        this.flow = flow;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks the label as resumed, so emit continues from this saved
        // state.
        this.label |= Integer.MIN_VALUE;
        return this.flow.emit(null, this);
    }
}
