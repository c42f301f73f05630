/*
 * Coroutine that, when stop is true, calls b() on the player and then runs onDone; with stop false
 * it does nothing. It never suspends.
 */
package app.livetv;

import H3.Function2;
import H3.a_2;

import Y4.CoroutineScope;

import app.focus.o_2;

import h4.h_2;

import s3.Unit;

import x3.Continuation;

import y3.CoroutineSingletons;

import app.coroutines.SuspendLambda;

public final class PlaybackCoroutine extends SuspendLambda implements Function2 {
    public final boolean stop;
    public final o_2 player;
    public final a_2 onDone;

    public PlaybackCoroutine(boolean stop, o_2 player, a_2 onDone, Continuation continuation) {
        super(2, continuation);
        this.stop = stop;
        this.player = player;
        this.onDone = onDone;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new PlaybackCoroutine(this.stop, this.player, this.onDone, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((PlaybackCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object obj2 = CoroutineSingletons.COROUTINE_SUSPENDED;
        h_2.L(obj);
        if (this.stop) {
            // If player.b() throws, onDone is skipped. Any Exception from either call is caught,
            // so the coroutine still completes with Unit, but Error subclasses still propagate.
            try {
                this.player.b();
                this.onDone.d();
            } catch (Exception e) {
            }
        }
        return Unit.INSTANCE;
    }
}
