package app.livetv;

import H3.Function2;

import Y4.CoroutineScope;

import app.navigation2.ChannelMemory;

import h4.h_2;

import s3.Unit;

import x3.Continuation;

import y3.CoroutineSingletons;

import app.coroutines.SuspendLambda;

public final class ApplyDataCoroutine extends SuspendLambda implements Function2 {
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

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((ApplyDataCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object obj2 = CoroutineSingletons.COROUTINE_SUSPENDED;
        h_2.L(obj);
        // With apply false, data is ignored.
        if (this.apply) {
            this.owner.pendingDeepLink = this.data;
            this.owner.applyPendingDeepLink();
        }
        // These run whether or not the data was applied.
        this.owner.onScreenOpened();
        this.owner.onFavoritesVisibilityChanged(true);
        return Unit.INSTANCE;
    }
}
