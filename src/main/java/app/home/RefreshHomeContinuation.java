/*
 * Continuation for HomeViewModel.hydrateFavoriteFromCdn: on resume it keeps the result, sets the
 * sign bit of label and re-enters hydrateFavoriteFromCdn with itself and null.
 */
package app.home;

import favorites.FavoriteItem;

public final class RefreshHomeContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    /**
     * flow is a FavoriteItem slot that this class neither reads nor writes.
     */
    public FavoriteItem flow;
    public Object result;
    public int label;
    public final HomeViewModel viewModel;

    public RefreshHomeContinuation(HomeViewModel homeViewModel, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.viewModel = homeViewModel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return HomeViewModel.hydrateFavoriteFromCdn(this.viewModel, null, this);
    }
}
