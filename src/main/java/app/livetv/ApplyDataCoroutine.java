/*
 * Coroutine body that runs one pass of screen start-up work on a LiveTvViewModel, and can store
 * and apply a ChannelMemory as a deep link first. It never suspends, so the whole body runs within
 * one invokeSuspend call.
 */
package app.livetv;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import app.navigation2.ChannelMemory;

import kotlin.ResultKt;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class ApplyDataCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final boolean apply;
    public final LiveTvViewModel owner;
    public final ChannelMemory data;

    public ApplyDataCoroutine(boolean apply, LiveTvViewModel owner, ChannelMemory data, Continuation continuation) {
        super(2, continuation);
        this.apply = apply;
        this.owner = owner;
        this.data = data;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ApplyDataCoroutine(this.apply, this.owner, this.data, continuation);
    }

    /**
     * Builds a fresh copy through create and runs its body at once. The body's return value is
     * dropped and Unit is returned.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((ApplyDataCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object obj2 = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure, before any view-model state is
        // touched.
        ResultKt.throwOnFailure(obj);
        if (this.apply) {
            // Runs only when apply is true: the data is stored first and applied right after. The
            // onScreenOpened call and the watch-history flag below run in both cases.
            this.owner.setPendingDeepLink(this.data);
            this.owner.applyPendingDeepLink();
        }
        this.owner.onScreenOpened();
        this.owner.setWatchHistoryActive(true);
        return Unit.INSTANCE;
    }
}
