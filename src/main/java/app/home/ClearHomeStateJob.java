package app.home;

public final class ClearHomeStateJob extends z3.i_2 implements H3.n_2 {
    public final MessageItem current;
    public final K.d0_2 stateHolder;

    public ClearHomeStateJob(MessageItem messageItem, K.d0_2 mutableState, x3.c_2 continuation) {
        super(2, continuation);
        this.current = messageItem;
        this.stateHolder = mutableState;
    }

    @Override
    public final x3.c_2 create(Object value, x3.c_2 continuation) {
        // Reuses the same message and state holder; the value argument is ignored.
        return new ClearHomeStateJob(this.current, this.stateHolder, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        ClearHomeStateJob clearHomeStateJob = (ClearHomeStateJob) create((Y4.B_2) scope, (x3.c_2) continuation);
        s3.r_2 unit = s3.r_2.a;
        clearHomeStateJob.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        y3.a_2 coroutineSingletons = y3.a_2.COROUTINE_SUSPENDED;
        h4.h_2.L(result);
        // Without a current message the state falls back to the empty state.
        if (this.current == null) {
            EmptyHomeState emptyHomeState = EmptyHomeState.INSTANCE;
            W4.j_2 regexPattern = HomeScreenKt.seasonEpisodePattern;
            // A non-null message leaves the state as it was, so this job only ever writes the
            // empty state.
            this.stateHolder.setValue(emptyHomeState);
        }
        return s3.r_2.a;
    }
}
