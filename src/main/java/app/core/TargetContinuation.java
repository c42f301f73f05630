/*
 * Keeps scope and target across a suspension of n0.c_2.d. On resume it stores the result, sets the
 * top bit of stateBits and re-enters n0.c_2.d with only this object non-null.
 */
package app.core;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TargetContinuation extends ContinuationImpl {
    public p0.A_2 scope;
    public B.E target;
    public Object result;
    public int stateBits;

    public TargetContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateBits |= Integer.MIN_VALUE;
        return n0.c_2.d(null, null, null, null, this);
    }
}
