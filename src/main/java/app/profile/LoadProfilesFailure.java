/*
 * Coroutine body that reports a failure to load profiles by writing a prefixed message to
 * pendingProfile. It has no suspension point and returns unit.
 */
package app.profile;

public final class LoadProfilesFailure extends z3.i_2 implements H3.n_2 {
    public final ProfileDecisionViewModel viewModel;
    public final Exception error;

    public LoadProfilesFailure(ProfileDecisionViewModel viewModel, Exception error, x3.c_2 completion) {
        super(2, completion);
        this.viewModel = viewModel;
        this.error = error;
    }

    @Override
    public x3.c_2 create(Object value, x3.c_2 completion) {
        return new LoadProfilesFailure(viewModel, error, completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        LoadProfilesFailure action = (LoadProfilesFailure) create(scope, (x3.c_2) completion);
        s3.r_2 unit = s3.r_2.a;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Object invokeSuspend(Object result) {
        y3.a_2 suspended = y3.a_2.COROUTINE_SUSPENDED;
        h4.h_2.L(result);
        // There is no null fallback: an exception without a message produces the text "Failed to
        // load profiles: null" through string concatenation.
        viewModel.pendingProfile.j("Failed to load profiles: " + error.getMessage());
        return s3.r_2.a;
    }
}
