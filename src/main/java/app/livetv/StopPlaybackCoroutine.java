/*
 * Coroutine that calls b() on the player once each time it runs, with no condition, and never
 * suspends.
 */
package app.livetv;

import H3.Function2;

import Y4.CoroutineScope;

import app.focus.o_2;

import h4.h_2;

import s3.Unit;

import x3.Continuation;

import y3.CoroutineSingletons;

import app.coroutines.SuspendLambda;

public final class StopPlaybackCoroutine extends SuspendLambda implements Function2 {
    public final o_2 player;

    public StopPlaybackCoroutine(o_2 player, Continuation continuation) {
        super(2, continuation);
        this.player = player;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new StopPlaybackCoroutine(this.player, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((StopPlaybackCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object obj2 = CoroutineSingletons.COROUTINE_SUSPENDED;
        h_2.L(obj);
        // There is no try block here, so an exception from player.b() propagates out of
        // invokeSuspend and through invoke, unlike the guarded call in PlaybackCoroutine.
        this.player.b();
        return Unit.INSTANCE;
    }
}
