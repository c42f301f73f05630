package app.livetv;

import H3.a_2;

import ads.flow.FlowCollector;

import s3.Pair;
import s3.Unit;

import x3.Continuation;

public final class ProgressCollector implements FlowCollector {
    public final boolean enabled;
    public final a_2 onNearEnd;

    public ProgressCollector(a_2 onNearEnd, boolean enabled) {
        this.enabled = enabled;
        this.onNearEnd = onNearEnd;
    }

    @Override
    public Object emit(Object obj, Continuation continuation) {
        Pair pair = (Pair) obj;
        Integer num = (Integer) pair.first;
        int intValue = ((Number) pair.second).intValue();
        // Fires when the index is within 4 of the count: a count of 20 fires from index 16. A null
        // index counts as -1, which still fires for counts 1 to 3. A count of 0 never fires.
        if (this.enabled && intValue > 0 && (num != null ? num.intValue() : -1) >= intValue - 4) {
            this.onNearEnd.d();
        }
        return Unit.INSTANCE;
    }
}
