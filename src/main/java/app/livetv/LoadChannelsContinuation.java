/*
 * Resume frame for LiveTvViewModel.buildMergedChannels, with slots for a channel map, a channel
 * list and a section list next to the delivered result and the state label.
 */
package app.livetv;

import java.util.List;
import java.util.Map;

public final class LoadChannelsContinuation extends z3.c_2 {
    public final LiveTvViewModel viewModel;
    public Map channelMap;
    public List channels;
    public List sections;
    public Object result;
    public int state;

    public LoadChannelsContinuation(LiveTvViewModel viewModel, z3.c_2 continuation) {
        super(continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return LiveTvViewModel.buildMergedChannels(this.viewModel, null, null, this);
    }
}
