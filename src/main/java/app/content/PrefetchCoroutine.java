/*
 * Two-argument coroutine body bound to an ActorDetailViewModel; invoking it creates a fresh copy
 * for the given scope and continuation, runs that copy's body once and returns Unit.
 */
package app.content;

import app.continuation.Continuation;
import s3.Unit;
import app.coroutines.ArityLambda;
import app.functions.Function2;
import app.intrinsics.CoroutineSingletons;
import app.result.ResultKt;
import coroutines.CoroutineScope;

public final class PrefetchCoroutine extends ArityLambda implements Function2 {
    public final ActorDetailViewModel owner;

    public PrefetchCoroutine(ActorDetailViewModel actorDetailViewModel, Continuation continuation) {
        super(2, continuation);
        this.owner = actorDetailViewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each call yields a new instance sharing the same owner, so one stored lambda can be
        // started many times without shared per-run state.
        return new PrefetchCoroutine(this.owner, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        PrefetchCoroutine prefetchCoroutine = (PrefetchCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        prefetchCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // obj is handed to rethrowIfFailure before the owner is touched or Unit is returned.
        ResultKt.rethrowIfFailure(obj);
        this.owner.getClass();
        return Unit.INSTANCE;
    }
}
