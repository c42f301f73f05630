/*
 * Coroutine body that stores the given profile in the view model's selectedProfile. create builds
 * a new action bound to the same view model and profile for each completion, and invoke runs it at
 * once.
 */
package app.profile;

import com.drareza.data.profile.UserProfile;

public final class ApplyProfileAction extends z3.i_2 implements H3.n_2 {
    public final ProfileDecisionViewModel viewModel;
    public final UserProfile profile;

    public ApplyProfileAction(ProfileDecisionViewModel viewModel, UserProfile profile, x3.c_2 completion) {
        super(2, completion);
        this.viewModel = viewModel;
        this.profile = profile;
    }

    @Override
    public x3.c_2 create(Object value, x3.c_2 completion) {
        return new ApplyProfileAction(viewModel, profile, completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        ApplyProfileAction action = (ApplyProfileAction) create(scope, (x3.c_2) completion);
        s3.r_2 unit = s3.r_2.a;
        // invokeSuspend has no suspension point, so its result is ignored and invoke returns the
        // unit value s3.r_2.a.
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Object invokeSuspend(Object result) {
        y3.a_2 suspended = y3.a_2.COROUTINE_SUSPENDED;
        h4.h_2.L(result);
        viewModel.selectedProfile.j(profile);
        return s3.r_2.a;
    }
}
