/*
 * Keeps the name, result and label that MovieDetailViewModel.loadPersonFilmography is re-entered
 * with when this continuation resumes.
 */
package app.moviedetail;

/**
 * Continuation state for {@link MovieDetailViewModel#loadPersonFilmography}.
 */
public final class FetchContinuation extends z3.c_2 {
    public String name;
    public Object result;
    public int label;
    public final MovieDetailViewModel viewModel;

    public FetchContinuation(MovieDetailViewModel viewModel, z3.c_2 continuation) {
        super(continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label is set before re-entering with this object, so a label of 1
        // becomes 0x80000001. The null passed below is not the resumed value; that value sits in
        // result.
        this.label |= Integer.MIN_VALUE;
        return MovieDetailViewModel.loadPersonFilmography(viewModel, null, this);
    }
}
