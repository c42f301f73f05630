/*
 * Holds scope, source and target across a suspension of n0.c_2.e. On resume it stores the result,
 * sets the top bit of stateBits and calls n0.c_2.e with null for its three other arguments.
 */
package app.core;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import z.j0_2;

public final class SourceContinuation extends ContinuationImpl {
    public p0.A_2 scope;
    public j0_2 source;
    public p0.r_2 target;
    public Object result;
    public int stateBits;

    public SourceContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateBits |= Integer.MIN_VALUE;
        return n0.c_2.e(null, null, null, this);
    }
}
