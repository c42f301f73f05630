/*
 * Coroutine body that puts the profile flows into a fresh checking state: checkingProfile becomes
 * true, pendingProfile and selectedProfile become null, and switchingProfile becomes false. It has
 * no suspension point and returns unit.
 */
package app.profile;

import ads.flow.m0_2;

public final class ResetProfileState extends z3.i_2 implements H3.n_2 {
    public final ProfileDecisionViewModel viewModel;

    public ResetProfileState(ProfileDecisionViewModel viewModel, x3.c_2 completion) {
        super(2, completion);
        this.viewModel = viewModel;
    }

    @Override
    public x3.c_2 create(Object value, x3.c_2 completion) {
        return new ResetProfileState(viewModel, completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        ResetProfileState action = (ResetProfileState) create(scope, (x3.c_2) completion);
        s3.r_2 unit = s3.r_2.a;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Object invokeSuspend(Object result) {
        y3.a_2 suspended = y3.a_2.COROUTINE_SUSPENDED;
        h4.h_2.L(result);
        m0_2 stateFlow = viewModel.checkingProfile;
        Boolean trueValue = Boolean.TRUE;
        stateFlow.getClass();
        // The writes are separate calls in a fixed order (checking, pending, switching, selected),
        // and none is grouped with another.
        stateFlow.k(null, trueValue);
        viewModel.pendingProfile.j(null);
        Boolean falseValue = Boolean.FALSE;
        m0_2 stateFlow2 = viewModel.switchingProfile;
        stateFlow2.getClass();
        stateFlow2.k(null, falseValue);
        viewModel.selectedProfile.j(null);
        return s3.r_2.a;
    }
}
