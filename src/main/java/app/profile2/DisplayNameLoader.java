/*
 * Suspend block that starts a profile load and returns at once, without waiting for it to finish.
 * It hands a new action to C_2.u, with Q_2.j of the view model as its first argument. A non-null
 * profile id launches LoadProfileAction for that id. A null id launches LoadProfilesAction. create
 * rebuilds the block with the same id and view model for each run, and invoke runs it with Unit as
 * its result argument.
 */
package app.profile2;

import androidx.lifecycle.Q_2;

import Y4.C_2;

import h4.h_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class DisplayNameLoader extends SuspendLambda implements Function2 {
    public final String $profileId;
    public final ProfileEditViewModel $viewModel;

    public DisplayNameLoader(String str, ProfileEditViewModel profileEditViewModel, Continuation continuation) {
        super(2, continuation);
        this.$profileId = str;
        this.$viewModel = profileEditViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ProfileEditViewModel viewModel;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        h_2.L(obj);
        viewModel = this.$viewModel;
        String str = this.$profileId;
        // Only null takes the other branch; an empty string id still goes to LoadProfileAction.
        if (str != null) {
            C_2.u(Q_2.j(viewModel), null, 0, new LoadProfileAction(str, viewModel, null), 3);
        } else {
            C_2.u(Q_2.j(viewModel), null, 0, new LoadProfilesAction(viewModel, null), 3);
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DisplayNameLoader(this.$profileId, this.$viewModel, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DisplayNameLoader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
