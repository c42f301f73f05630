/*
 * Suspendable two-argument task that holds shared preferences and a mutable state, while its body
 * only rethrows a failed result and returns Unit without reading or writing either value. create
 * copies both captured values into a new instance for each continuation, and invoke runs that copy
 * at once.
 */
package app.navigation2;

import android.content.SharedPreferences;
import app.coroutines.ArityLambda;
import continuation.Continuation;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import s3.Unit;
import result.ResultKt;
import runtime.MutableState;

/**
 * No-op coroutine task that captures the shared preferences and a state.
 */
public final class NoOpPrefsTask extends ArityLambda implements Function2 {
    public final SharedPreferences $preferences;
    public final MutableState $secondaryPalette;

    public NoOpPrefsTask(SharedPreferences preferences, MutableState secondaryPalette, Continuation continuation) {
        super(2, continuation);
        this.$preferences = preferences;
        this.$secondaryPalette = secondaryPalette;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new NoOpPrefsTask(this.$preferences, this.$secondaryPalette, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument is passed to create but not kept, so each copy depends only on the
        // captured preferences and state.
        return ((NoOpPrefsTask) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
