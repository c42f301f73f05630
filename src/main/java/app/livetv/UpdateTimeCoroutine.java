/*
 * Coroutine that pushes a fixed time into the ProgramGridView held in a MutableState, and never
 * suspends.
 */
package app.livetv;

import H3.Function2;

import K.MutableState;

import Y4.CoroutineScope;

import app.epg.view.ProgramGridView;

import h4.h_2;

import s3.Unit;

import x3.Continuation;

import y3.CoroutineSingletons;

import app.coroutines.SuspendLambda;

public final class UpdateTimeCoroutine extends SuspendLambda implements Function2 {
    public final MutableState timeState;
    public final long time;

    public UpdateTimeCoroutine(MutableState timeState, long time, Continuation continuation) {
        super(2, continuation);
        this.timeState = timeState;
        this.time = time;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new UpdateTimeCoroutine(this.timeState, this.time, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((UpdateTimeCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object obj2 = CoroutineSingletons.COROUTINE_SUSPENDED;
        h_2.L(obj);
        // The view is read when the coroutine runs, not when it is built, while the time was
        // captured at construction. A null view makes the run a no-op.
        ProgramGridView programGridView = (ProgramGridView) this.timeState.getValue();
        if (programGridView != null) {
            programGridView.setCurrentTime(this.time);
        }
        return Unit.INSTANCE;
    }
}
