/*
 * Continuation frame for ProfileSelectorViewModel.syncProfiles: on resume it stores the result,
 * marks label and calls syncProfiles again with itself as the continuation.
 */
package app.profile2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeState extends ContinuationImpl {
    public int label;
    public Object result;
    public final ProfileSelectorViewModel repository;

    public ResumeState(ProfileSelectorViewModel profileSelectorViewModel, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.repository = profileSelectorViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit, so that label 1 becomes 0x80000001, lets syncProfiles tell a
        // resumption apart from a first call using this frame.
        this.label |= Integer.MIN_VALUE;
        return ProfileSelectorViewModel.syncProfiles(this.repository, this);
    }
}
