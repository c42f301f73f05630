/*
 * Coroutine body that sets the view model's switchingProfile flow to true and returns unit. With
 * no suspension point, invoke runs it to the end in one call.
 */
package app.profile;

import ads.flow.m0_2;

public final class MarkProfileCompleted extends z3.i_2 implements H3.n_2 {
    public final ProfileDecisionViewModel viewModel;

    public MarkProfileCompleted(ProfileDecisionViewModel viewModel, x3.c_2 completion) {
        super(2, completion);
        this.viewModel = viewModel;
    }

    @Override
    public x3.c_2 create(Object value, x3.c_2 completion) {
        return new MarkProfileCompleted(viewModel, completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        MarkProfileCompleted action = (MarkProfileCompleted) create(scope, (x3.c_2) completion);
        s3.r_2 unit = s3.r_2.a;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Object invokeSuspend(Object result) {
        y3.a_2 suspended = y3.a_2.COROUTINE_SUSPENDED;
        h4.h_2.L(result);
        m0_2 stateFlow = viewModel.switchingProfile;
        Boolean trueValue = Boolean.TRUE;
        // getClass() serves as a null check on the flow before k writes the new value.
        stateFlow.getClass();
        stateFlow.k(null, trueValue);
        return s3.r_2.a;
    }
}
