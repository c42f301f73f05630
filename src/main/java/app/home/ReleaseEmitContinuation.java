/*
 * Holds the saved suspension state for one emit on the stored collector; invokeSuspend records the
 * resumed value and calls emit(null, this) so that emit can continue from here.
 */
package app.home;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReleaseEmitContinuation extends ContinuationImpl {
    public Object result;
    public int signState;
    public final ads.flow.N_2 collector;

    public ReleaseEmitContinuation(ads.flow.N_2 transformingCollector, Continuation continuation) {
        super(continuation);
        this.collector = transformingCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flag the resumed state before re-entering the suspend function
        this.signState |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
