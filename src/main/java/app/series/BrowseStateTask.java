/*
 * Builds a no-argument task over a SeriesViewModel, and classId picks its behavior. With 0 it
 * releases browse state: it empties the items of every rail, records in pendingIndex how many
 * rails to reload, and clears requestedIndices and the selection. With any other id it restores
 * state by requesting items again for the first rails. The two branches share pendingIndex: the
 * release writes it, and the restore reads it and then resets it to 0. A restore that runs without
 * an earlier release falls back to 2 rails.
 */
package app.series;

import android.util.Log;
import ads.flow.m0_2;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * classId is fixed at construction and only chooses the branch that d runs.
 */
public final class BrowseStateTask implements H3.a_2 {
    public final int classId;
    public final SeriesViewModel viewModel;

    public BrowseStateTask(SeriesViewModel seriesViewModel, int id) {
        this.classId = id;
        this.viewModel = seriesViewModel;
    }

    @Override
    public final Object d() {
        switch (this.classId) {
            case 0:
                {
                    SeriesViewModel seriesViewModel = this.viewModel;
                    m0_2 rails = seriesViewModel.railsState;
                    // The items are counted before they are dropped, and the count is used only in
                    // the log line.
                    int clearedCount = 0;
                    for (CategoryRail rail : (Iterable<CategoryRail>) rails.getValue()) {
                        clearedCount += rail.items.size();
                    }
                    Set requestedIndices = seriesViewModel.requestedIndices;
                    // z0 yields an Integer or null from requestedIndices: a value n means n + 1
                    // rails should be reloaded later, and null means 2.
                    Integer lastIndex = (Integer) t3.o_2.z0(requestedIndices);
                    int reloadCount;
                    if (lastIndex != null) {
                        reloadCount = lastIndex.intValue() + 1;
                    } else {
                        reloadCount = 2;
                    }
                    int size = ((List) rails.getValue()).size();
                    // The value is capped at the current rail count. For example, z0 giving 4 with
                    // 3 rails stores min(5, 3) = 3, and no index with 1 rail stores 1.
                    seriesViewModel.pendingIndex = reloadCount > size ? size : reloadCount;
                    // This is cleared only after reloadCount has been derived from it, because
                    // clearing earlier would always give the default of 2.
                    requestedIndices.clear();
                    // Keep the rails but drop their items.
                    Iterable iterable = (Iterable) rails.getValue();
                    ArrayList arrayList = new ArrayList<>(t3.p_2.Z(iterable));
                    for (CategoryRail rail : (Iterable<CategoryRail>) iterable) {
                        // Copy mask 15 keeps the first four properties from each rail, and the
                        // four arguments after them become the new values.
                        arrayList.add(CategoryRail.copy$default(rail, null, null, null, 0, 0, t3.v_2.f, false, true, 15));
                    }
                    // The rebuilt list holds one entry per rail, in the original order.
                    rails.k(null, arrayList);
                    // Selection is reset in both places, so neither selectedKeyState nor
                    // pendingKey still refers to an item from the dropped lists.
                    seriesViewModel.selectedKeyState.j(null);
                    seriesViewModel.pendingKey = null;
                    Log.i("SeriesViewModel", "releaseHeavyBrowseState: cleared " + clearedCount + " rail items");
                    return s3.r_2.a;
                }
            default:
                {
                    SeriesViewModel seriesViewModel2 = this.viewModel;
                    m0_2 rails = seriesViewModel2.railsState;
                    // With no rails there is nothing to reload, and pendingIndex is left as it is.
                    if (!((List) rails.getValue()).isEmpty()) {
                        // pendingIndex is used when it is positive, otherwise 2. The result is
                        // raised to at least 2 and then capped at the rail count. For example,
                        // pendingIndex 5 with 3 rails gives min(max(5, 2), 3) = 3, and
                        // pendingIndex 0 with 1 rail gives 1.
                        int reloadCount = Math.min(Math.max(seriesViewModel2.pendingIndex > 0 ? seriesViewModel2.pendingIndex : 2, 2), ((List) rails.getValue()).size());
                        if (reloadCount > 0) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("restoreBrowseStateAfterPlayback: reloading ");
                            sb.append(reloadCount);
                            sb.append(" rails (Room/json_cache)");
                            Log.i("SeriesViewModel", sb.toString());
                            // This is cleared first, and then rails 0 through reloadCount - 1 are
                            // requested in order.
                            seriesViewModel2.requestedIndices.clear();
                            for (int i = 0; i < reloadCount; i++) {
                                SeriesViewModel.requestRailItems(seriesViewModel2, i);
                            }
                            // Resetting to 0 means a later restore with no new release uses the
                            // 2-rail default.
                            seriesViewModel2.pendingIndex = 0;
                        }
                    }
                    return s3.r_2.a;
                }
        }
    }
}
