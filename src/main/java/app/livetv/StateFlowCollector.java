/*
 * Reacts to values emitted to it on behalf of LiveTvViewModel, with kind picking the handler. Kind
 * 0 receives a number and bumps the load generation while an adult category is selected. Any other
 * kind receives a set of ContinueWatchingItem values and, in region mode, either reopens the
 * screen or clears the loaded channels and reselects the current category. emit never suspends; it
 * returns as soon as the handler finishes.
 */
package app.livetv;

import ralravik.ContinueWatchingItem;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class StateFlowCollector implements b5.g_2 {
    public final LiveTvViewModel viewModel;
    public final int kind;

    public StateFlowCollector(LiveTvViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Object emit(Object obj, x3.c_2 continuation) {
        switch (this.kind) {
            case 0: {
                ((Number) obj).intValue();
                LiveTvViewModel liveTvViewModel = this.viewModel;
                // The emitted number itself is ignored; only the currently selected category
                // decides whether a bump happens.
                if (liveTvViewModel.isAdultCategory((String) liveTvViewModel.selectedCategoryIdFlow.getValue())) {
                    liveTvViewModel.bumpLoadGeneration();
                }
                return s3.r_2.a;
            }
            default: {
                Set set = (Set) obj;
                LiveTvViewModel liveTvViewModel = this.viewModel;
                if (liveTvViewModel.regionMode) {
                    Iterable iterable = set;
                    boolean isCollection = iterable instanceof Collection;
                    // An empty Collection skips the scan, while any other Iterable is walked
                    // element by element.
                    if (!isCollection || !((Collection) iterable).isEmpty()) {
                        Iterator iterator = iterable.iterator();
                        while (iterator.hasNext()) {
                            // LIVE_MASTER is checked in a full first pass, so a set holding both
                            // LIVE_MASTER and LIVE_SECTION only triggers onScreenOpened.
                            if ((ContinueWatchingItem) iterator.next() == ContinueWatchingItem.LIVE_MASTER) {
                                liveTvViewModel.onScreenOpened();
                                return s3.r_2.a;
                            }
                        }
                    }
                    if (!isCollection || !((Collection) iterable).isEmpty()) {
                        Iterator iterator2 = iterable.iterator();
                        while (iterator2.hasNext()) {
                            if ((ContinueWatchingItem) iterator2.next() == ContinueWatchingItem.LIVE_SECTION) {
                                // loadedChannels, the visible channel flow and the row state flow
                                // are reset before selectCategory runs, so the category reload
                                // starts from that reset state.
                                liveTvViewModel.loadedChannels = t3.v_2.f;
                                liveTvViewModel.visibleChannelsFlow.k(null, t3.v_2.f);
                                liveTvViewModel.rowStatesFlow.k(null, t3.w_2.f);
                                String string2 = (String) liveTvViewModel.selectedCategoryIdFlow.getValue();
                                // With no category selected, the reset still happens but no reload
                                // starts.
                                if (string2 != null) {
                                    liveTvViewModel.selectCategory(string2);
                                }
                                return s3.r_2.a;
                            }
                        }
                    }
                }
                return s3.r_2.a;
            }
        }
    }
}
