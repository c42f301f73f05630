/*
 * Resume frame for MoviesViewModel.refreshProgress. It keeps the resumed value, sets the sign bit
 * of state and calls refreshProgress again with the view model and itself.
 */
package app.category;

import x3.c_2;

public final class ObserveContinuation extends z3.c_2 {
    public Object result;
    public int state;
    public final MoviesViewModel viewModel;

    public ObserveContinuation(MoviesViewModel moviesViewModel, c_2 continuation) {
        super(continuation);
        this.viewModel = moviesViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return MoviesViewModel.refreshProgress(this.viewModel, this);
    }
}
