/*
 * Resume frame for LiveTvViewModel.resolveMiniPlay, keeping a channel reference with the delivered
 * result and the state label.
 */
package app.livetv;

import com.drareza.data.model.LiveChannel;

public final class ChannelLookupContinuation extends z3.c_2 {
    public final LiveTvViewModel viewModel;
    public LiveChannel channel;
    public Object result;
    public int state;

    public ChannelLookupContinuation(LiveTvViewModel viewModel, z3.c_2 continuation) {
        super(continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        // Re-enters resolveMiniPlay with null and this object, so the callee continues from the
        // saved state and does not start with a new frame.
        return this.viewModel.resolveMiniPlay(null, this);
    }
}
