/*
 * Continuation for HomeViewModel.hydrateLiveChannels: on resume it stores the result, sets the
 * sign bit of label and calls hydrateLiveChannels on the same view model instance with null and
 * itself.
 */
package app.home;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UpdateHomeContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    /**
     * items, ids, itemList and map are neither read nor written in this class.
     */
    public List items;
    public Set ids;
    public ArrayList itemList;
    public Map map;
    public Object result;
    public int label;
    public final HomeViewModel viewModel;

    public UpdateHomeContinuation(HomeViewModel homeViewModel, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.viewModel = homeViewModel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.viewModel.hydrateLiveChannels(null, this);
    }
}
