/*
 * Suspend-style block of arity 2 that calls action.b() once when resumed and returns s3.r_2.a.
 * invoke builds a fresh instance through create with the given continuation and runs invokeSuspend
 * on that copy.
 */
package app.player.ui;

public final class DelayedAction extends z3.i_2 implements H3.n_2 {

    public final b0.o_2 action;

    public DelayedAction(b0.o_2 action, x3.c_2 continuation) {
        // The 2 given to the superclass matches the two arguments invoke takes.
        super(2, continuation);
        this.action = action;
    }

    @Override
    public final x3.c_2 create(Object obj, x3.c_2 continuation) {
        return new DelayedAction(this.action, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DelayedAction) create((Y4.B_2) obj, (x3.c_2) obj2)).invokeSuspend(s3.r_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        y3.a_2 coroutineSingletons = y3.a_2.COROUTINE_SUSPENDED;
        // The resume value goes through h4.h_2.L before action.b() runs.
        h4.h_2.L(obj);
        this.action.b();
        return s3.r_2.a;
    }

}
