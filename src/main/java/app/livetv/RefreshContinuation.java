/*
 * Resume frame for LiveTvViewModel.refresh, with key and page slots beside the delivered result
 * and the state label; invokeSuspend re-enters refresh with this object.
 */
package app.livetv;

public final class RefreshContinuation extends z3.c_2 {
    public final LiveTvViewModel viewModel;
    public String key;
    public int page;
    public Object result;
    public int state;

    public RefreshContinuation(LiveTvViewModel viewModel, z3.c_2 continuation) {
        super(continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.viewModel.refresh(this);
    }
}
