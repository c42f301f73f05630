/*
 * A continuation for SeriesViewModel.softRefreshSeriesRails. A resume records the value in result,
 * sets the sign bit of label, and calls that function again with this object, returning its
 * result. This class never writes the public fields J$0, L$0, I$0 and I$1.
 */
package app.series;

import java.util.Iterator;

public final class IterationContinuation extends z3.c_2 {
    public long J$0;
    public Iterator L$0;
    public int I$0;
    public int I$1;
    public Object result;
    public int label;
    public final SeriesViewModel viewModel;

    public IterationContinuation(SeriesViewModel seriesViewModel, z3.c_2 continuationImpl) {
        super(continuationImpl);
        this.viewModel = seriesViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return SeriesViewModel.softRefreshSeriesRails(this.viewModel, this);
    }
}
