/*
 * Coroutine body bound to an ActorDetailViewModel; calling it builds a new copy through create for
 * the given scope and continuation and runs that copy's invokeSuspend once.
 */
package app.content;

import app.continuation.Continuation;
import s3.Unit;
import app.coroutines.ArityLambda;
import app.functions.Function2;
import app.intrinsics.CoroutineSingletons;
import app.result.ResultKt;
import coroutines.CoroutineScope;

public final class ReleasePrefetchCoroutine extends ArityLambda implements Function2 {
    public final ActorDetailViewModel owner;

    public ReleasePrefetchCoroutine(ActorDetailViewModel actorDetailViewModel, Continuation continuation) {
        super(2, continuation);
        this.owner = actorDetailViewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ReleasePrefetchCoroutine(this.owner, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The casts require a CoroutineScope and a Continuation; whatever the copy's invokeSuspend
        // returns, this method returns Unit.INSTANCE.
        ReleasePrefetchCoroutine releasePrefetchCoroutine = (ReleasePrefetchCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        releasePrefetchCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // The resume value goes to rethrowIfFailure first, and the body then finishes with Unit.
        ResultKt.rethrowIfFailure(obj);
        this.owner.getClass();
        return Unit.INSTANCE;
    }
}
