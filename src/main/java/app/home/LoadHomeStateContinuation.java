/*
 * Continuation for HomeViewModel.refreshLastWatchedEpg: on resume it stores the result, sets the
 * sign bit of label and calls refreshLastWatchedEpg again with itself and a null argument.
 */
package app.home;

public final class LoadHomeStateContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public final HomeViewModel viewModel;

    public LoadHomeStateContinuation(HomeViewModel homeViewModel, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.viewModel = homeViewModel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return HomeViewModel.refreshLastWatchedEpg(this.viewModel, null, this);
    }
}
