/*
 * ChannelFlowBase that collects its upstream flow without change: create rebuilds it over the same
 * upstream with new context, capacity and overflow settings, and collectUpstream hands the
 * collector directly to that upstream.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class FusedChannelFlow extends ChannelFlowBase {

    public FusedChannelFlow(Flow flow, CoroutineContext context, int capacity, int onBufferOverflow) {
        super(flow, context, capacity, onBufferOverflow);
    }

    @Override
    public final ProducerFlowBase create(CoroutineContext context, int capacity, int onBufferOverflow) {
        return new FusedChannelFlow(this.flow, context, capacity, onBufferOverflow);
    }

    @Override
    public final Flow getFlow() {
        return flow;
    }

    @Override
    public final Object collectUpstream(FlowCollector collector, Continuation completion) {
        Object result = flow.collect(collector, completion);
        // A result other than the suspension marker becomes Unit, so callers see either suspension
        // or completion.
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }
}
