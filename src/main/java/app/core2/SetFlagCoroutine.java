/*
 * invoke builds a fresh copy through create and runs its body at once, so the work is finished
 * before invoke returns unit and nothing suspends.
 */
package app.core2;

import app.update.UpdateChecker;

import com.drareza.MainActivity;

/** Sets the splash flag and loads the pending update if none is known yet. */
public final class SetFlagCoroutine extends z3.i_2 implements H3.n_2 {
    public final MainActivity activity;
    public final boolean enabled;
    public final UpdateChecker controller;

    public SetFlagCoroutine(MainActivity activity, boolean enabled, UpdateChecker controller, x3.c_2 completion) {
        super(2, completion);
        this.activity = activity;
        this.enabled = enabled;
        this.controller = controller;
    }

    @Override
    public final x3.c_2 create(Object value, x3.c_2 completion) {
        boolean enabled = this.enabled;
        UpdateChecker controller = this.controller;
        return new SetFlagCoroutine(this.activity, enabled, controller, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        SetFlagCoroutine coroutine = (SetFlagCoroutine) create((Y4.B_2) scope, (x3.c_2) completion);
        s3.r_2 unit = s3.r_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        y3.a_2 suspended = y3.a_2.COROUTINE_SUSPENDED;
        h4.h_2.L(result);
        // The splash flag is set before any update loading starts.
        this.activity.showSplash.setValue(this.enabled);
        UpdateChecker keepAlive = this.controller;
        // Loading is skipped while pendingUpdate is non-null, so repeated runs do not reload an
        // update that is already known.
        if (keepAlive.pendingUpdate == null) {
            keepAlive.loadPendingUpdate2();
        }
        return s3.r_2.a;
    }
}
