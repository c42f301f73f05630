/*
 * Runs one check against two shared state holders: an Integer in timerMinutes and the
 * PlayerUiState in playerState. invoke builds a fresh copy through create and runs invokeSuspend
 * on it. That method clears timerMinutes once the position passes the stored value, or when it
 * equals it while keepAlive is set and the state is neither loading nor holding items; only the
 * second case calls callback.b().
 */
package app.browse;

import K.Z0_2;

public final class SleepTimerReset extends z3.i_2 implements H3.n_2 {
    public final boolean keepAlive;
    public final K.d0_2 timerMinutes;
    public final K.d0_2 playerState;
    public final b0.o_2 callback;

    public SleepTimerReset(boolean z, b0.o_2 focusRequester, K.d0_2 mutableState, K.d0_2 composeState, x3.c_2 continuation) {
        super(2, continuation);
        this.keepAlive = z;
        this.callback = focusRequester;
        this.timerMinutes = mutableState;
        this.playerState = composeState;
    }

    @Override
    public final x3.c_2 create(Object value, x3.c_2 continuation) {
        K.d0_2 timerMinutes = this.timerMinutes;
        K.d0_2 playerState = this.playerState;
        return new SleepTimerReset(keepAlive, callback, timerMinutes, playerState, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        SleepTimerReset lambda = (SleepTimerReset) create((Y4.B_2) scope, (x3.c_2) continuation);
        s3.r_2 unit = s3.r_2.a;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        y3.a_2 suspended = y3.a_2.COROUTINE_SUSPENDED;
        h4.h_2.L(result);
        W4.j_2 pattern = BrowseScreenKt.pattern;
        K.d0_2 timerMinutes = this.timerMinutes;
        Integer value = (Integer) timerMinutes.getValue();
        s3.r_2 unit = s3.r_2.a;
        // Example: stored 3 with position 5 clears it without calling b; position 3 with
        // keepAlive, not loading and no items clears it and calls b; position 2 changes nothing.
        if (value != null) {
            int intValue = value;
            Z0_2 playerState = this.playerState;
            if (((PlayerUiState) playerState.getValue()).position > intValue) {
                timerMinutes.setValue(null);
            } else if (((PlayerUiState) playerState.getValue()).position == intValue && this.keepAlive
                    && !((PlayerUiState) playerState.getValue()).isLoading
                    && ((PlayerUiState) playerState.getValue()).items.isEmpty()) {
                timerMinutes.setValue(null);
                // Any Exception from b is swallowed; timerMinutes is already null, so the check
                // stays idle until a new value is stored.
                try {
                    callback.b();
                } catch (Exception e) {}
            }
        }
        return unit;
    }
}
