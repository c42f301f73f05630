/*
 * Coroutine body that calls prefetchRailChunk on a captured HomeViewModel for one captured id,
 * running to completion in a single step.
 */
package app.home;

public final class ReloadCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final HomeViewModel $repository;
    public final int $seriesId;

    public ReloadCoroutine(HomeViewModel homeViewModel, int i, kotlin.coroutines.Continuation continuation) {
        // Arity 2 matches the scope and continuation that invoke receives.
        super(2, continuation);
        this.$repository = homeViewModel;
        this.$seriesId = i;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // A fresh instance per launch copies the view model and id and takes the new continuation.
        return new ReloadCoroutine(this.$repository, this.$seriesId, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ReloadCoroutine reloadCoroutine = (ReloadCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        // The body runs at once with Unit; invoke returns Unit rather than the body's result.
        reloadCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure result passed in is rethrown here before any work is done.
        kotlin.ResultKt.throwOnFailure(obj);
        this.$repository.prefetchRailChunk(this.$seriesId);
        return kotlin.Unit.INSTANCE;
    }
}
