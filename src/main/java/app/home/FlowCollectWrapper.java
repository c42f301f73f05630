/*
 * Exposes the stored flow through the b5.f_2 interface by collecting it into a new ads.flow.N_2
 * that wraps the downstream collector. The wrapper gets 1 for kind 0 and 4 for any other kind.
 */
package app.home;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.FlowCollector;

public final class FlowCollectWrapper implements b5.f_2 {
    public final int kind;
    public final b5.k0_2 flow;

    public FlowCollectWrapper(b5.k0_2 hydrationGate, int i) {
        this.kind = i;
        this.flow = hydrationGate;
    }

    @Override
    public final Object a(FlowCollector collector, Continuation continuation) {
        Unit unit = Unit.INSTANCE;
        b5.k0_2 hydrationGate = this.flow;
        switch (this.kind) {
            case 0:
                // A suspended collection hands the marker back so the caller suspends too; a
                // finished one returns Unit, whatever the inner call returned.
                Object objCollect = hydrationGate.a(new ads.flow.N_2(collector, 1), continuation);
                if (objCollect != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return unit;
                }
                return objCollect;
            default:
                Object objCollect2 = hydrationGate.a(new ads.flow.N_2(collector, 4), continuation);
                if (objCollect2 != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return unit;
                }
                return objCollect2;
        }
    }
}
