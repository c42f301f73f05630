/*
 * Calls focusTarget.b() once inside a Kotlin SuspendLambda in the same way as the other two
 * coroutines here, except that any Exception thrown by b() is caught and dropped.
 */
package app.player.ui;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SafeReleaseCoroutine extends SuspendLambda implements Function2 {
    public final b0.o_2 focusTarget;

    public SafeReleaseCoroutine(b0.o_2 focusTarget, Continuation continuation) {
        super(2, continuation);
        this.focusTarget = focusTarget;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SafeReleaseCoroutine(this.focusTarget, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SafeReleaseCoroutine safeReleaseCoroutine = (SafeReleaseCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        // Runs the body on the spot; invoke always returns Unit.
        safeReleaseCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        h4.h_2.L(obj);
        // The catch covers Exception but not Error, so an Error from b() still propagates, while
        // every Exception ends the coroutine normally with Unit.
        try {
            this.focusTarget.b();
        } catch (Exception unused) {
        }
        return Unit.INSTANCE;
    }
}
