/*
 * Continuation that reports a substituted CoroutineContext but hands every result to the delegate
 * unchanged.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public final class ContextWrapperContinuation implements Continuation, z3.d_2 {
    public final Continuation delegate;
    public final CoroutineContext context;

    public ContextWrapperContinuation(Continuation delegate, CoroutineContext context) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public CoroutineContext getContext() {
        return context;
    }

    @Override
    public void resumeWith(Object result) {
        delegate.resumeWith(result);
    }

    @Override
    public z3.d_2 getCallerFrame() {
        // The caller frame is the delegate itself when it is a z3.d_2, and null otherwise, so
        // frame walking stops at any other kind of delegate.
        return delegate instanceof z3.d_2 ? (z3.d_2) delegate : null;
    }
}
