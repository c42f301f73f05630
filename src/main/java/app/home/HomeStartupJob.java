/*
 * Coroutine body that starts a message refresh in the HomeViewModel's viewModelScope through
 * RefreshMessagesCoroutineKt.refreshMessages. It does so only when a Boolean Compose state is true
 * and the job was built with enabled set. create copies the state holder, view model and flag onto
 * a new continuation, and invoke runs that copy once.
 */
package app.home;

public final class HomeStartupJob extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final boolean enabled;
    public final HomeViewModel viewModel;
    public final androidx.compose.runtime.MutableState stateHolder;

    /**
     * The continuation comes third and enabled last, unlike the field order; create calls the
     * constructor in the same order.
     */
    public HomeStartupJob(androidx.compose.runtime.MutableState mutableState, HomeViewModel homeViewModel, kotlin.coroutines.Continuation continuation, boolean enabled) {
        super(2, continuation);
        this.enabled = enabled;
        this.viewModel = homeViewModel;
        this.stateHolder = mutableState;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        HomeViewModel homeViewModel = this.viewModel;
        return new HomeStartupJob(this.stateHolder, homeViewModel, continuation, this.enabled);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        HomeStartupJob homeStartupJob = (HomeStartupJob) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        homeStartupJob.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(result);
        // stateHolder is read here only through its State view, and its value is cast to Boolean,
        // so it must hold a non-null Boolean.
        androidx.compose.runtime.State composeState = this.stateHolder;
        kotlin.text.Regex regexPattern = HomeScreenKt.getSeasonEpisodePattern();
        // Starts the refresh in the view model's scope once the state is set and the job is enabled.
        if (((Boolean) composeState.getValue()).booleanValue() && this.enabled) {
            HomeViewModel homeViewModel = this.viewModel;
            // launch returns without waiting, so this body finishes before the refresh does. The
            // refresh runs in viewModelScope, which is tied to the view model rather than to the
            // caller's scope.
            kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(homeViewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, c) -> RefreshMessagesCoroutineKt.refreshMessages(homeViewModel, c));
        }
        return kotlin.Unit.INSTANCE;
    }
}
