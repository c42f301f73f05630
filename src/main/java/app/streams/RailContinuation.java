/*
 * Carries Streams247ViewModel.ensureRailLoaded across suspensions. Its public fields hold values
 * kept between steps, and invokeSuspend records the resumed result, sets label's sign bit and
 * re-enters ensureRailLoaded with 0 and itself.
 */
package app.streams;

import com.drareza.data.model.MappedCategory;

public final class RailContinuation extends z3.c_2 {
    public MappedCategory category;
    public Rail247 item;
    public h5.a_2 flow;
    public int index;
    public Object result;
    public int size;
    public int label;
    public final Streams247ViewModel viewModel;

    public RailContinuation(Streams247ViewModel streams247ViewModel, z3.c_2 continuation) {
        super(continuation);
        this.viewModel = streams247ViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return Streams247ViewModel.ensureRailLoaded(this.viewModel, 0, this);
    }
}
