/*
 * Coroutine that resets the program grid held in epgView to its starting position, clears its
 * data, and then sets loading to false. It never suspends. When the view is null its steps are
 * skipped, but loading is still cleared.
 */
package app.livetv;

import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.MutableState;

import kotlinx.coroutines.CoroutineScope;

import app.epg.view.ProgramGridView;

import kotlin.ResultKt;

import kotlin.Unit;

import kotlin.collections.MapsKt;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class ResetEpgCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MutableState epgView;
    public final MutableState loading;

    public ResetEpgCoroutine(MutableState epgView, MutableState loading, Continuation continuation) {
        super(2, continuation);
        this.epgView = epgView;
        this.loading = loading;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ResetEpgCoroutine(this.epgView, this.loading, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((ResetEpgCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object obj2 = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // Selection goes back to channel 0 and program 0, focus returns to the current time, and
        // scrolling returns to the origin. updateFocusedProgramIndex runs after those fields are
        // set, and invalidate then requests a redraw.
        ProgramGridView view = (ProgramGridView) this.epgView.getValue();
        if (view != null) {
            view.selectedChannelIndex = 0;
            view.selectedProgramIndex = 0;
            view.focusTime = view.getCurrentTime();
            view.scrollX = 0.0f;
            view.scrollY = 0.0f;
            view.updateFocusedProgramIndex();
            view.invalidate();
        }
        // The state is read again rather than reusing view, so this step works on whatever value
        // the state holds at that moment.
        ProgramGridView view2 = (ProgramGridView) this.epgView.getValue();
        if (view2 != null) {
            view2.setEpgData(MapsKt.emptyMap());
        }
        int noneIndex = LiveTvScreens.NoneIndex;
        MutableState mutableState = this.loading;
        Boolean value = Boolean.FALSE;
        // This runs even when no view is present, so loading always ends false on this path.
        mutableState.setValue(value);
        return Unit.INSTANCE;
    }
}
