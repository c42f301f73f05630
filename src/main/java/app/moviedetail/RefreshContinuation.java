/*
 * Keeps the playbackId, result and label that MovieDetailViewModel.searchPersonId is re-entered
 * with when this continuation resumes.
 */
package app.moviedetail;

/**
 * Continuation state for {@link MovieDetailViewModel#searchPersonId}.
 */
public final class RefreshContinuation extends z3.c_2 {
    public String playbackId;
    public Object result;
    public int label;
    public final MovieDetailViewModel viewModel;

    public RefreshContinuation(MovieDetailViewModel viewModel, z3.c_2 continuation) {
        super(continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object noop) {
        this.result = noop;
        // The sign bit of label is set before re-entering, so 1 becomes 0x80000001. Unlike its
        // sibling continuations, this one calls an instance method on viewModel.
        this.label |= Integer.MIN_VALUE;
        return viewModel.searchPersonId(null, this);
    }
}
