/*
 * Flow collector that calls onNearEnd whenever a (position, total) pair comes within four of the
 * total.
 */
package app.livetv;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.flow.FlowCollector;

import kotlin.Pair;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

public final class ProgressCollector implements FlowCollector {
    public final boolean enabled;
    public final Function0 onNearEnd;

    public ProgressCollector(Function0 onNearEnd, boolean enabled) {
        this.enabled = enabled;
        this.onNearEnd = onNearEnd;
    }

    @Override
    public Object emit(Object obj, Continuation continuation) {
        Pair pair = (Pair) obj;
        Integer num = (Integer) pair.getFirst();
        int intValue = ((Number) pair.getSecond()).intValue();
        // A null position counts as -1. For example, a total of 20 fires for positions 16 and up,
        // and a total of 3 with a null position also fires because -1 >= -1. The callback fires on
        // every qualifying emission, not just once.
        if (this.enabled && intValue > 0 && (num != null ? num.intValue() : -1) >= intValue - 4) {
            this.onNearEnd.invoke();
        }
        return Unit.INSTANCE;
    }
}
