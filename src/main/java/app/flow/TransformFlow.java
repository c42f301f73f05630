/*
 * ChannelFlowBase whose upstream collection is started through Y4.C_2.g as a TransformCollectBlock
 * holding this flow and the downstream collector; create keeps the same transform and upstream and
 * changes only context, capacity and overflow.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class TransformFlow extends ChannelFlowBase {
    public final z3.i_2 transform;

    public TransformFlow(H3.o_2 transform, Flow flow, CoroutineContext context, int capacity, int onBufferOverflow) {
        super(flow, context, capacity, onBufferOverflow);
        // The constructor accepts an H3.o_2 but stores it as a z3.i_2, and create casts it back,
        // so the object passed in must be both types.
        this.transform = (z3.i_2) transform;
    }

    @Override
    public final ProducerFlowBase create(CoroutineContext context, int capacity, int onBufferOverflow) {
        return new TransformFlow((H3.o_2) transform, flow, context, capacity, onBufferOverflow);
    }

    @Override
    public final Object collectUpstream(FlowCollector collector, Continuation completion) {
        Object result = Y4.C_2.g(new TransformCollectBlock(this, collector, null), completion);
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }
}
