/*
 * Keeps the scope and state of a suspended n0.c_2.c call. On resume it stores the result, sets the
 * top bit of stateBits and re-enters n0.c_2.c with this object.
 */
package app.core;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultContinuation extends ContinuationImpl {
    public p0.A_2 scope;
    public Object result;
    public int stateBits;

    public ResultContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateBits |= Integer.MIN_VALUE;
        return n0.c_2.c(null, this);
    }
}
