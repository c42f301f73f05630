/*
 * A coroutine body, built by create from three captured values plus a completion, that moves focus
 * when a boolean state is true. invoke builds a fresh instance through create, runs invokeSuspend
 * on it at once and returns r_2.a. invokeSuspend reads the visible state and, only if it holds
 * true, calls b on the first focus requester and then, if present, on the parent.
 */
package app.player.ui;

import H3.n_2;
import K.Z0_2;
import K.d0_2;
import Y4.B_2;
import h4.h_2;
import s3.r_2;
import w0.O0_2;
import w0.j0_2;
import x3.c_2;
import y3.a_2;
import app.coroutines.i_2;

public final class ScreenSuspendLambda extends i_2 implements n_2 {
    public final b0.o_2 $firstFocusRequester;
    public final O0_2 $parentFocusRequester;
    public final d0_2 $visibleState$delegate;

    public ScreenSuspendLambda(b0.o_2 firstFocusRequester, O0_2 parentFocusRequester, d0_2 mutableState, c_2 completion) {
        super(2, completion);
        this.$firstFocusRequester = firstFocusRequester;
        this.$parentFocusRequester = parentFocusRequester;
        this.$visibleState$delegate = mutableState;
    }

    @Override
    public final c_2 create(Object obj, c_2 completion) {
        return new ScreenSuspendLambda(this.$firstFocusRequester, this.$parentFocusRequester, this.$visibleState$delegate, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        ScreenSuspendLambda lambda = (ScreenSuspendLambda) create((B_2) p1, (c_2) p2);
        r_2 unit = r_2.a;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        a_2 coroutineSingletons = a_2.COROUTINE_SUSPENDED;
        h_2.L(obj);
        Z0_2 composeState = this.$visibleState$delegate;
        int i = SearchBarKt.ZeroValue;
        if (((Boolean) composeState.getValue()).booleanValue()) {
            try {
                // b0.o_2.b throws IllegalStateException for its two shared sentinel instances and
                // when its entry list is empty. Swallowing those exceptions here lets the parent
                // request below still run.
                this.$firstFocusRequester.b();
            } catch (Exception e) {
            }
            O0_2 focusRequester = this.$parentFocusRequester;
            // The parent requester is optional; when given, it is cast to j0_2 before b is called.
            if (focusRequester != null) {
                ((j0_2) focusRequester).b();
            }
        }
        return r_2.a;
    }
}
