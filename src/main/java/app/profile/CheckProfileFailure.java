/*
 * Coroutine body run after a profile check fails. It publishes the exception's message to
 * pendingProfile, then sets switchingProfile to true. create copies the view model and error into
 * a new instance for each completion.
 */
package app.profile;

import ads.flow.m0_2;

public final class CheckProfileFailure extends z3.i_2 implements H3.n_2 {
    public final ProfileDecisionViewModel viewModel;
    public final Exception error;

    public CheckProfileFailure(ProfileDecisionViewModel viewModel, Exception error, x3.c_2 completion) {
        super(2, completion);
        this.viewModel = viewModel;
        this.error = error;
    }

    @Override
    public x3.c_2 create(Object value, x3.c_2 completion) {
        return new CheckProfileFailure(viewModel, error, completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        CheckProfileFailure action = (CheckProfileFailure) create(scope, (x3.c_2) completion);
        s3.r_2 unit = s3.r_2.a;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Object invokeSuspend(Object result) {
        y3.a_2 suspended = y3.a_2.COROUTINE_SUSPENDED;
        h4.h_2.L(result);
        m0_2 stateFlow = viewModel.pendingProfile;
        String message = error.getMessage();
        // An exception without a message falls back to a fixed text, so this path never writes
        // null to pendingProfile.
        if (message == null) {
            message = "Error checking profile";
        }
        // getClass() is called only as a null check: a null flow throws here, before k runs.
        stateFlow.getClass();
        stateFlow.k(null, message);
        Boolean trueValue = Boolean.TRUE;
        m0_2 stateFlow2 = viewModel.switchingProfile;
        stateFlow2.getClass();
        stateFlow2.k(null, trueValue);
        return s3.r_2.a;
    }
}
