/*
 * Runs focusTarget.b() once as a Kotlin SuspendLambda that takes a CoroutineScope and a
 * Continuation. create copies the captured focusTarget into a new instance for each continuation,
 * and invoke calls create and then invokeSuspend synchronously.
 */
package app.player.ui;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ReleaseCoroutine extends SuspendLambda implements Function2 {
    public final b0.o_2 focusTarget;

    public ReleaseCoroutine(b0.o_2 focusTarget, Continuation continuation) {
        super(2, continuation);
        this.focusTarget = focusTarget;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Only focusTarget is carried over; the scope argument is not stored.
        return new ReleaseCoroutine(this.focusTarget, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ReleaseCoroutine releaseCoroutine = (ReleaseCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        releaseCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        h4.h_2.L(obj);
        // Nothing suspends, so the coroutine finishes on its first step; an exception from b()
        // reaches the caller of invoke.
        this.focusTarget.b();
        return Unit.INSTANCE;
    }
}
