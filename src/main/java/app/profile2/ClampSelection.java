/*
 * Suspend block that keeps a selected integer inside a list of allowed options. When the list is
 * non-empty and the state's current value is not among its entries, it sets the state to o_2.o0 of
 * the list. It finishes without suspending and returns Unit. create copies the options and state
 * into a fresh instance, and invoke runs that instance with Unit as its result argument.
 */
package app.profile2;

import K.d0_2;

import java.util.ArrayList;

import h4.h_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import t3.o_2;

public final class ClampSelection extends SuspendLambda implements Function2 {
    public final ArrayList options;
    public final d0_2 selected;

    public ClampSelection(ArrayList arrayList, d0_2 mutableState, Continuation continuation) {
        super(2, continuation);
        this.options = arrayList;
        this.selected = mutableState;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        h_2.L(obj);
        ArrayList arrayList = this.options;
        // An empty list leaves the selection as it is, whatever its value.
        if (!arrayList.isEmpty()) {
            d0_2 mutableState = this.selected;
            int intValue = ((Number) mutableState.getValue()).intValue();
            // contains compares by Integer equality: with options [2, 5] and selection 3 the state
            // is reset, while a selection of 5 is kept.
            if (!arrayList.contains(new Integer(intValue))) {
                mutableState.setValue(((Number) o_2.o0(arrayList)).intValue());
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ClampSelection(this.options, this.selected, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ClampSelection) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
