/*
 * Coroutine body that resets a Compose MutableState to EmptyHomeState when it was given no
 * MessageItem, and leaves the state alone otherwise. create binds the captured message and state
 * holder to a fresh continuation. invoke builds that copy and runs its body once, and
 * invokeSuspend does the work without suspending.
 */
package app.home;

public final class ClearHomeStateJob extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final MessageItem current;
    public final androidx.compose.runtime.MutableState stateHolder;

    public ClearHomeStateJob(MessageItem messageItem, androidx.compose.runtime.MutableState mutableState, kotlin.coroutines.Continuation continuation) {
        // Arity 2 matches the (scope, continuation) pair that invoke receives.
        super(2, continuation);
        this.current = messageItem;
        this.stateHolder = mutableState;
    }

    /**
     * Each call returns a new instance that shares the same captured message and state holder; the
     * value argument is ignored.
     */
    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new ClearHomeStateJob(this.current, this.stateHolder, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // The result of invokeSuspend is dropped and Unit returned, which holds because the body
        // always returns Unit.
        ClearHomeStateJob clearHomeStateJob = (ClearHomeStateJob) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        clearHomeStateJob.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure passed in as the resume result is rethrown before the state is touched.
        kotlin.ResultKt.throwOnFailure(result);
        // Without a current message the state falls back to the empty state.
        if (this.current == null) {
            EmptyHomeState emptyHomeState = EmptyHomeState.INSTANCE;
            kotlin.text.Regex regexPattern = HomeScreenKt.getSeasonEpisodePattern();
            this.stateHolder.setValue(emptyHomeState);
        }
        return kotlin.Unit.INSTANCE;
    }
}
