/*
 * Keeps the collections, iterator, pending cast member, two counters, result and label that
 * MovieDetailViewModel.enrichCastDetails is re-entered with when this continuation resumes.
 */
package app.moviedetail;

import java.util.Collection;
import java.util.Iterator;

/**
 * Continuation state for {@link MovieDetailViewModel#enrichCastDetails}.
 */
public final class JobContinuation extends z3.c_2 {
    public Collection collection;
    public Iterator iterator;
    public MovieCastMember toAdd;
    public Collection results;
    public int i;
    public int j;
    public Object result;
    public int label;
    public final MovieDetailViewModel viewModel;

    public JobContinuation(MovieDetailViewModel viewModel, z3.c_2 completion) {
        super(completion);
        this.viewModel = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object noop) {
        this.result = noop;
        // The sign bit of label is set before re-entering with this object, so 0 becomes
        // Integer.MIN_VALUE. The resumed value is read from result, not from the null argument.
        this.label |= Integer.MIN_VALUE;
        return MovieDetailViewModel.enrichCastDetails(viewModel, null, this);
    }
}
