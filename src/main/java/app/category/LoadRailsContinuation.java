/*
 * Holds the iterator, index, count and time that MoviesViewModel.softRefreshRails keeps across
 * suspensions. On resume it records the value, sets the sign bit of state and calls
 * softRefreshRails again with the view model and itself.
 */
package app.category;

import app.coroutines.c_2;

import java.util.Iterator;

public final class LoadRailsContinuation extends c_2 {
    public int count;
    public int index;
    public Iterator iterator;
    public Object result;
    public int state;
    public long time;
    public final MoviesViewModel viewModel;

    public LoadRailsContinuation(MoviesViewModel moviesViewModel, c_2 continuationImpl) {
        super(continuationImpl);
        this.viewModel = moviesViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return MoviesViewModel.softRefreshRails(this.viewModel, this);
    }
}
