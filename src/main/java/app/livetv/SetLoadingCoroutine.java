/*
 * Coroutine that sets the loading state to true when loaded is false, and never suspends. When
 * loaded is true it leaves the state as it was rather than writing false.
 */
package app.livetv;

import H3.Function2;

import K.MutableState;

import Y4.CoroutineScope;

import h4.h_2;

import s3.Unit;

import x3.Continuation;

import y3.CoroutineSingletons;

import app.coroutines.SuspendLambda;

public final class SetLoadingCoroutine extends SuspendLambda implements Function2 {
    public final boolean loaded;
    public final MutableState loading;

    public SetLoadingCoroutine(boolean loaded, MutableState loading, Continuation continuation) {
        super(2, continuation);
        this.loaded = loaded;
        this.loading = loading;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SetLoadingCoroutine(this.loaded, this.loading, continuation);
    }

    /**
     * Runs a fresh copy made by create at once, and always returns Unit.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((SetLoadingCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object obj2 = CoroutineSingletons.COROUTINE_SUSPENDED;
        h_2.L(obj);
        // For example, loaded false writes TRUE, while loaded true writes nothing at all.
        if (!this.loaded) {
            int noneIndex = LiveTvScreens.NoneIndex;
            Boolean value = Boolean.TRUE;
            this.loading.setValue(value);
        }
        return Unit.INSTANCE;
    }
}
