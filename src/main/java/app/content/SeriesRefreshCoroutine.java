/*
 * Coroutine body that starts a detail load for requestId only when it differs from the id last
 * recorded in the owner's cachedDetail field. The new id is written before PersonDetailLoader is
 * launched, so a repeat call with the same id does nothing; the load runs in its own coroutine and
 * this body returns Unit at once.
 */
package app.content;

import androidx.lifecycle.Q_2;
import app.continuation.Continuation;
import s3.Unit;
import app.coroutines.ArityLambda;
import app.functions.Function2;
import app.intrinsics.CoroutineSingletons;
import app.result.ResultKt;
import coroutines.CoroutineBuilders;
import coroutines.CoroutineScope;

public final class SeriesRefreshCoroutine extends ArityLambda implements Function2 {
    public final ActorDetailViewModel owner;
    public final int requestId;
    public final String seriesId;

    public SeriesRefreshCoroutine(ActorDetailViewModel actorDetailViewModel, int i, String str, Continuation continuation) {
        super(2, continuation);
        this.owner = actorDetailViewModel;
        this.requestId = i;
        this.seriesId = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Copies requestId and seriesId into the new instance so every start reuses the same
        // request.
        int i = this.requestId;
        String str = this.seriesId;
        return new SeriesRefreshCoroutine(this.owner, i, str, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SeriesRefreshCoroutine seriesRefreshCoroutine = (SeriesRefreshCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        seriesRefreshCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.rethrowIfFailure(obj);
        ActorDetailViewModel actorDetailViewModel = this.owner;
        String str = this.seriesId;
        Integer num = actorDetailViewModel.cachedDetail;
        int i = this.requestId;
        // Only launch a new load when the requested id changed
        if (num == null || num.intValue() != i) {
            // Example: with cachedDetail null and requestId 42, the id is stored and a load
            // starts; a second call with 42 is skipped, and a call with 43 replaces the id and
            // launches again.
            actorDetailViewModel.cachedDetail = Integer.valueOf(i);
            CoroutineBuilders.launch$default(Q_2.j(actorDetailViewModel), null, 0, new PersonDetailLoader(actorDetailViewModel, i, str, null), 3);
        }
        return Unit.INSTANCE;
    }
}
