package app.home;

import favorites.FavoriteItem;

public final class RefreshHomeContinuation extends z3.c_2 {
    public FavoriteItem flow;
    public Object result;
    public int label;
    public final HomeViewModel viewModel;

    public RefreshHomeContinuation(HomeViewModel homeViewModel, z3.c_2 continuation) {
        super(continuation);
        this.viewModel = homeViewModel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR adds only the sign bit, so the low label bits survive. hydrateFavoriteFromCdn gets
        // this same object back.
        this.label |= Integer.MIN_VALUE;
        return HomeViewModel.hydrateFavoriteFromCdn(this.viewModel, null, this);
    }
}
