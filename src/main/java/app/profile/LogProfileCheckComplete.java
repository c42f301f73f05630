/*
 * Coroutine body that ends a profile check. It sets checkingProfile to false, then writes a debug
 * log entry. Unlike the sibling actions, its invoke returns whatever invokeSuspend returns.
 */
package app.profile;

import android.util.Log;

import ads.flow.m0_2;

public final class LogProfileCheckComplete extends z3.i_2 implements H3.n_2 {
    public final ProfileDecisionViewModel viewModel;

    public LogProfileCheckComplete(ProfileDecisionViewModel viewModel, x3.c_2 completion) {
        super(2, completion);
        this.viewModel = viewModel;
    }

    @Override
    public x3.c_2 create(Object value, x3.c_2 completion) {
        return new LogProfileCheckComplete(viewModel, completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        return ((LogProfileCheckComplete) create(scope, (x3.c_2) completion)).invokeSuspend(s3.r_2.a);
    }

    @Override
    public Object invokeSuspend(Object result) {
        y3.a_2 suspended = y3.a_2.COROUTINE_SUSPENDED;
        h4.h_2.L(result);
        m0_2 stateFlow = viewModel.checkingProfile;
        Boolean falseValue = Boolean.FALSE;
        stateFlow.getClass();
        stateFlow.k(null, falseValue);
        int logResult = Log.d("ProfileDecisionViewModel", "=== PROFILE CHECK COMPLETE ===");
        // Returns the boxed result of Log.d, the number of bytes written, rather than the unit
        // value.
        return new Integer(logResult);
    }
}
