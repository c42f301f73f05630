/*
 * Saves the locals that MoviesViewModel.loadRailChunk needs across suspensions. On resume it
 * stores the value, sets the sign bit of state and calls loadRailChunk(0, this) again.
 */
package app.category;

import app.coroutines.c_2;

public final class BrowseRailsContinuation extends c_2 {
    public int label;
    public CategoryRail rail;
    public Object result;
    public int state;
    public final MoviesViewModel viewModel;

    public BrowseRailsContinuation(MoviesViewModel moviesViewModel, c_2 continuationImpl) {
        super(continuationImpl);
        this.viewModel = moviesViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.viewModel.loadRailChunk(0, this);
    }
}
