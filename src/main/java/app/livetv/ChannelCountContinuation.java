/*
 * Resume frame for LiveTvViewModel.prefetchRow, holding a category and a row id alongside the
 * delivered result and the state label it re-enters with.
 */
package app.livetv;

public final class ChannelCountContinuation extends z3.c_2 {
    public final LiveTvViewModel viewModel;
    public String category;
    public long rowId;
    public Object result;
    public int state;

    public ChannelCountContinuation(LiveTvViewModel viewModel, z3.c_2 continuation) {
        super(continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks a resume; label 1 becomes 0x80000001, and clearing the bit
        // gives 1 back.
        this.state |= Integer.MIN_VALUE;
        return LiveTvViewModel.prefetchRow(this.viewModel, 0L, 0, this);
    }
}
