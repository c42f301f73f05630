/*
 * Merges several flows through one channel: buildChannel creates a buffered channel in the scope's
 * combined context and starts a ProduceBlock bound to this flow on it, and produce feeds every
 * source into that channel through a single ForwardingCollector. create rebuilds the flow over the
 * same sources with new settings.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.flow.Flow;

public final class ProducerFlow extends ProducerFlowBase {
    /**
     * Stored as Object but always the Iterable passed to the constructor; create and produce both
     * cast it back.
     */
    public final Object sources;

    public ProducerFlow(Iterable sources, CoroutineContext context, int capacity, int onBufferOverflow) {
        super(context, capacity, onBufferOverflow);
        this.sources = sources;
    }

    @Override
    public final ProducerFlowBase create(CoroutineContext context, int capacity, int onBufferOverflow) {
        return new ProducerFlow((Iterable) sources, context, capacity, onBufferOverflow);
    }

    @Override
    public final Object produce(a5.t_2 channel, ProduceBlock completion) {
        ForwardingCollector forwarder = new ForwardingCollector(channel);
        // Each source flow is collected in its own child coroutine into the shared channel.
        for (Object element : (Iterable) sources) {
            Y4.C_2.u(channel, null, 0, new CollectSourceBlock((Flow) element, forwarder, null), 3);
        }
        // An empty source iterable starts nothing, and Unit is returned at once.
        return Unit.INSTANCE;
    }

    @Override
    public final a5.s_2 buildChannel(Y4.B_2 scope) {
        ProduceBlock func = new ProduceBlock(this, null);
        a5.h_2 ch = L2.u_2.b(capacity, 1, 4);
        CoroutineContext ctx = Y4.C_2.v(scope, context);
        a5.s_2 channel = new a5.s_2(ctx, ch);
        channel.f0(1, channel, func);
        return channel;
    }
}
