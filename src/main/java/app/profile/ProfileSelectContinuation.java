/*
 * Continuation frame for ProfileDecisionViewModel.applyAutoSelectedProfile. The profile,
 * deadlineMs and elapsedMs fields carry that method's locals across suspensions, and invokeSuspend
 * re-enters it with a null argument and this frame.
 */
package app.profile;

import com.drareza.data.profile.UserProfile;

public final class ProfileSelectContinuation extends z3.c_2 {
    public long deadlineMs;
    public final ProfileDecisionViewModel viewModel;
    public int resumeLabel;
    public UserProfile profile;
    public long elapsedMs;
    public Object resumeResult;

    public ProfileSelectContinuation(ProfileDecisionViewModel viewModel, z3.c_2 completion) {
        super(completion);
        this.viewModel = viewModel;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.resumeResult = result;
        // The sign bit marks the next call as a resumption that reuses this frame.
        this.resumeLabel |= Integer.MIN_VALUE;
        return viewModel.applyAutoSelectedProfile(null, this);
    }
}
