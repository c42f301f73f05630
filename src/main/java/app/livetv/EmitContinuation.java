/*
 * Continuation for flow.emit. On resumption it saves the result, sets the top bit of labelBits,
 * and calls flow.emit(null, this) again, returning whatever that call returns.
 */
package app.livetv;

import ads.flow.N_2;

import x3.Continuation;

import app.coroutines.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {
    public Object result;
    public int labelBits;
    public final N_2 flow;

    public EmitContinuation(N_2 flow, Continuation continuation) {
        super(continuation);
        this.flow = flow;
    }

    @Override
    public Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR with Integer.MIN_VALUE sets only bit 31, so the lower label bits are kept.
        this.labelBits |= Integer.MIN_VALUE;
        return this.flow.emit(null, this);
    }
}
