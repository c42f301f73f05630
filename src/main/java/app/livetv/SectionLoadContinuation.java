/*
 * Resume frame for LiveTvViewModel.fillChannelWindow, with slots for a key and five ints plus the
 * delivered result and the state label.
 */
package app.livetv;

public final class SectionLoadContinuation extends z3.c_2 {
    public final LiveTvViewModel viewModel;
    public String key;
    public int count;
    public int index;
    public int start;
    public int end;
    public int step;
    public Object result;
    public int state;

    public SectionLoadContinuation(LiveTvViewModel viewModel, z3.c_2 continuation) {
        super(continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        // Re-enters fillChannelWindow with null, 0 and this frame.
        return this.viewModel.fillChannelWindow(null, 0, this);
    }
}
