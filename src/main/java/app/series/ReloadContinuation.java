/*
 * A continuation for loadRailChunk on viewModel. Each resume stores the value, sets the sign bit
 * of label, and re-enters loadRailChunk with 0 and itself. L$0 and I$0 are public fields this
 * class never writes.
 */
package app.series;

public final class ReloadContinuation extends z3.c_2 {
    public int I$0;
    public CategoryRail L$0;
    public Object result;
    public int label;
    public final SeriesViewModel viewModel;

    public ReloadContinuation(SeriesViewModel seriesViewModel, z3.c_2 continuationImpl) {
        super(continuationImpl);
        this.viewModel = seriesViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.viewModel.loadRailChunk(0, this);
    }
}
