/*
 * Coroutine body that reads a login state once per run and, if it is activated, starts the profile
 * check in the view model's scope. create carries the view model and state into a fresh copy, and
 * invoke runs that copy at once.
 */
package app.navigation2;

import androidx.lifecycle.ViewModelKt;
import app.coroutines.ArityLambda;
import app.login.LoginUiState;
import app.profile.ProfileCheckContinuation;
import app.profile.ProfileDecisionViewModel;
import continuation.Continuation;
import coroutines.CoroutineBuilders;
import coroutines.CoroutineDispatchers;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import s3.Unit;
import result.ResultKt;
import runtime.MutableState;

/**
 * Launches the view model's profile check when the login state is activated.
 */
public final class ProfileLoadTrigger extends ArityLambda implements Function2 {
    public final ProfileDecisionViewModel $viewModel;
    public final MutableState $profileState;

    public ProfileLoadTrigger(ProfileDecisionViewModel viewModel, MutableState profileState, Continuation continuation) {
        super(2, continuation);
        this.$viewModel = viewModel;
        this.$profileState = profileState;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // The state must hold a LoginUiState, because any other value fails the cast with a
        // ClassCastException; when isActivated is false nothing is launched.
        if (((LoginUiState) this.$profileState.getValue()).isActivated) {
            ProfileDecisionViewModel viewModel = this.$viewModel;
            // The check runs on the background dispatcher inside the view model scope, so it is
            // tied to that view model's lifetime rather than to this coroutine.
            CoroutineBuilders.launch(ViewModelKt.getViewModelScope(viewModel), CoroutineDispatchers.background, 0, new ProfileCheckContinuation(
                viewModel, null), 2);
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ProfileLoadTrigger($viewModel, $profileState, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ProfileLoadTrigger) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
