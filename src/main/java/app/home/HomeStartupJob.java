package app.home;

/**
 * Runs once per start and launches the message refresh only when the held state is true and the
 * enabled flag was set at construction.
 */
public final class HomeStartupJob extends z3.i_2 implements H3.n_2 {
    public final boolean enabled;
    public final HomeViewModel viewModel;
    public final K.d0_2 stateHolder;

    public HomeStartupJob(K.d0_2 mutableState, HomeViewModel homeViewModel, x3.c_2 continuation, boolean enabled) {
        super(2, continuation);
        this.enabled = enabled;
        this.viewModel = homeViewModel;
        this.stateHolder = mutableState;
    }

    @Override
    public final x3.c_2 create(Object value, x3.c_2 continuation) {
        HomeViewModel homeViewModel = this.viewModel;
        return new HomeStartupJob(this.stateHolder, homeViewModel, continuation, this.enabled);
    }

    /**
     * invokeSuspend here never returns anything but the unit value, so its result can be dropped.
     */
    @Override
    public final Object invoke(Object scope, Object continuation) {
        HomeStartupJob homeStartupJob = (HomeStartupJob) create((Y4.B_2) scope, (x3.c_2) continuation);
        s3.r_2 unit = s3.r_2.a;
        homeStartupJob.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        y3.a_2 coroutineSingletons = y3.a_2.COROUTINE_SUSPENDED;
        h4.h_2.L(result);
        K.Z0_2 composeState = this.stateHolder;
        W4.j_2 regexPattern = HomeScreenKt.seasonEpisodePattern;
        // Starts the refresh in the view model's scope once the state is set and the job is enabled.
        if (((Boolean) composeState.getValue()).booleanValue() && this.enabled) {
            HomeViewModel homeViewModel = this.viewModel;
            // The refresh is launched without waiting, so this job ends before the messages are
            // refreshed.
            Y4.C_2.u(androidx.lifecycle.Q_2.j(homeViewModel), null, 0, new RefreshMessagesCoroutine(homeViewModel, null), 3);
        }
        return s3.r_2.a;
    }
}
