/*
 * Checks once whether the LoginUiState held in the d0_2 state has isVerified set and, if so, calls
 * the onVerified callback. invoke builds a fresh copy through create and runs its body directly.
 */
package app.login;

import H3.a_2;
import H3.n_2;
import K.d0_2;
import Y4.B_2;
import s3.r_2;
import x3.c_2;
import app.coroutines.i_2;

public final class RefreshStateCollector extends i_2 implements n_2 {
    public final a_2 $onVerified;
    public final d0_2 $viewModel;

    public RefreshStateCollector(a_2 actionCallback, d0_2 mutableState, c_2 continuation) {
        super(2, continuation);
        this.$onVerified = actionCallback;
        this.$viewModel = mutableState;
    }

    @Override
    public final c_2 create(Object obj, c_2 continuation) {
        d0_2 mutableState = this.$viewModel;
        return new RefreshStateCollector(this.$onVerified, mutableState, continuation);
    }

    @Override // H3.n_2
    public final Object invoke(Object obj, Object obj2) {
        RefreshStateCollector collector = (RefreshStateCollector) create((B_2) obj, (c_2) obj2);
        r_2 unit = r_2.a;
        collector.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        y3.a_2 coroutineSingletons = y3.a_2.COROUTINE_SUSPENDED;
        h4.h_2.L(obj);
        int flags = LoginScreens.flags;
        // The check runs once per launch. When isVerified is false, nothing is called and nothing
        // here retries.
        if (((LoginUiState) this.$viewModel.getValue()).isVerified) {
            this.$onVerified.d();
        }
        return r_2.a;
    }
}
