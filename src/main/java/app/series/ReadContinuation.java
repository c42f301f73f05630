/*
 * A continuation for SeriesViewModel.refreshSeriesProgress. On resume it saves the value in
 * result, sets the sign bit of label, and calls the function again with itself, returning what
 * that call returns.
 */
package app.series;

public final class ReadContinuation extends z3.c_2 {
    public Object result;
    public final SeriesViewModel viewModel;
    public int label;

    public ReadContinuation(SeriesViewModel seriesViewModel, x3.c_2 continuation) {
        super(continuation);
        this.viewModel = seriesViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return SeriesViewModel.refreshSeriesProgress(this.viewModel, this);
    }
}
