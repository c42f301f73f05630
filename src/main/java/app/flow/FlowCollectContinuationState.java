/*
 * Suspension state for EmittingCollector.emit; invokeSuspend saves the result, sets the label's
 * sign bit to mark a resume, then re-enters emit with this object and a null value.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowCollectContinuationState extends ContinuationImpl {
    public final EmittingCollector flow;
    public int label;
    public Object result;

    public FlowCollectContinuationState(EmittingCollector flow, Continuation completion) {
        super(completion);
        this.flow = flow;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.flow.emit(null, this);
    }
}
