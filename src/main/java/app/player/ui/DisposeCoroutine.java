package app.player.ui;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Wraps a single call to focusTarget.b() in a Kotlin SuspendLambda. invoke builds a fresh instance
 * through create, bound to the given continuation, and runs invokeSuspend at once with Unit.
 */
public final class DisposeCoroutine extends SuspendLambda implements Function2 {
    public final b0.o_2 focusTarget;

    public DisposeCoroutine(b0.o_2 focusTarget, Continuation continuation) {
        // Arity 2 matches Function2: a CoroutineScope and a Continuation.
        super(2, continuation);
        this.focusTarget = focusTarget;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DisposeCoroutine(this.focusTarget, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        DisposeCoroutine disposeCoroutine = (DisposeCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        // The result of invokeSuspend is not used; invoke returns Unit.
        disposeCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        h4.h_2.L(obj);
        // The body never suspends, and any exception from b() propagates out through invoke.
        this.focusTarget.b();
        return Unit.INSTANCE;
    }
}
