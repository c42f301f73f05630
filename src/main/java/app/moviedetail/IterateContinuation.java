/*
 * Keeps the name, iterator, title, result and label that MovieDetailViewModel.loadWatchProgress is
 * re-entered with when this continuation resumes.
 */
package app.moviedetail;

import java.util.Iterator;

/**
 * Continuation state for {@link MovieDetailViewModel#loadWatchProgress}.
 */
public final class IterateContinuation extends z3.c_2 {
    public String name;
    public Iterator iterator;
    public String title;
    public Object result;
    public int label;
    public final MovieDetailViewModel viewModel;

    public IterateContinuation(MovieDetailViewModel viewModel, x3.c_2 completion) {
        super(completion);
        this.viewModel = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object noop) {
        this.result = noop;
        // The sign bit of label is set before re-entering with this object, so 2 becomes
        // 0x80000002. Both nulls below stand in for the original arguments; the resumed value is
        // in result.
        this.label |= Integer.MIN_VALUE;
        return MovieDetailViewModel.loadWatchProgress(viewModel, null, null, this);
    }
}
