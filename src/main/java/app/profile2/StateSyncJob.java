/*
 * Suspend block that holds a ProfileSelectorViewModel, three states and a C_2 instance. create
 * copies all five into a fresh instance, and invoke runs that instance with Unit as its result
 * argument. invokeSuspend returns Unit without suspending.
 */
package app.profile2;

import K.d0_2;

import app.state2.C_2;

import h4.h_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class StateSyncJob extends SuspendLambda implements Function2 {
    public final ProfileSelectorViewModel repository;
    public final d0_2 nameState;
    public final d0_2 typeState;
    public final d0_2 colorState;
    public final C_2 listener;

    public StateSyncJob(ProfileSelectorViewModel profileSelectorViewModel, d0_2 mutableState, d0_2 mutableState2, d0_2 mutableState3, C_2 navController, Continuation continuation) {
        super(2, continuation);
        this.repository = profileSelectorViewModel;
        this.nameState = mutableState;
        this.typeState = mutableState2;
        this.colorState = mutableState3;
        // The constructor parameter named navController is stored in the field named listener.
        this.listener = navController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        h_2.L(obj);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each run gets a new instance holding the same references, so the states and view model
        // are shared with the caller, not copied.
        return new StateSyncJob(this.repository, this.nameState, this.typeState, this.colorState, this.listener, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((StateSyncJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
