/*
 * Wraps one call to MainActivityAction.flush() as a two-argument suspend lambda, so a coroutine
 * scope can run it.
 */
package app.core2;

import coroutines.CoroutineScope;
import functions.Function2;
import lambdas.SuspendLambda;
import results.ResultKt;
import s3.Unit;
import continuations.Continuation;

public final class DeferredFlushCoroutine extends SuspendLambda implements Function2 {
    public final MainActivityAction target;

    public DeferredFlushCoroutine(MainActivityAction mainActivityAction, Continuation continuation) {
        super(2, continuation);
        this.target = mainActivityAction;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        // Each start gets a fresh instance bound to the same target, and the scope argument is
        // ignored.
        return new DeferredFlushCoroutine(this.target, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Builds a new instance, runs its body at once and returns Unit, because the body has no
        // suspension point.
        DeferredFlushCoroutine coroutine = (DeferredFlushCoroutine) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        this.target.flush();
        return Unit.INSTANCE;
    }
}
