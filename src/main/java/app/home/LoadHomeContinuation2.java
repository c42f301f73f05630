/*
 * Continuation for HomeViewModel.filterLiveFavorites: on resume it stores the result, sets the
 * sign bit of label and calls filterLiveFavorites again with itself and a null first argument.
 */
package app.home;

import java.util.List;
import java.util.Set;

public final class LoadHomeContinuation2 extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    /**
     * Nothing in this class reads or writes items, selectedIds or hiddenIds.
     */
    public List items;
    public Set selectedIds;
    public Set hiddenIds;
    public Object result;
    public int label;
    public final HomeViewModel viewModel;

    public LoadHomeContinuation2(HomeViewModel homeViewModel, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.viewModel = homeViewModel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return HomeViewModel.filterLiveFavorites(this.viewModel, null, this);
    }
}
