/*
 * Uses the same pattern for loadPersonFilmography. invokeSuspend stores the resumed value in
 * result, sets the top bit of state, and re-enters SeriesDetailViewModel.loadPersonFilmography
 * with null and itself.
 */
package app.seriesdetail;

public final class LoadPersonFilmographyContinuation extends z3.c_2 {

    public Object result;
    public int state;
    public String seriesUrl;
    public final SeriesDetailViewModel viewModel;

    public LoadPersonFilmographyContinuation(SeriesDetailViewModel viewModel, z3.c_2 s3) {
        super(s3);
        this.viewModel = viewModel;
    }

    @Override
    public Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return SeriesDetailViewModel.loadPersonFilmography(viewModel, null, this);
    }
}
