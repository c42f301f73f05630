/*
 * FlowCollector that passes each value to the i member of the wrapped a5.t_2, cast to a5.s_2, and
 * reports Unit unless that call suspends.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.FlowCollector;

public final class ForwardingCollector implements FlowCollector {
    public final a5.t_2 flow;

    public ForwardingCollector(a5.t_2 flow) {
        this.flow = flow;
    }

    @Override
    public Object emit(Object value, Continuation completion) {
        Object result = ((a5.s_2) flow).i.b(value, completion);
        // Any result that is not the suspension marker becomes Unit, so the callee's own return
        // value is discarded.
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }
}
