/*
 * Releases and restores the home screen's heavy browse state as two zero-argument actions on one
 * shared HomeViewModel. Kind 0 records in pageIndex how many rails were loaded, then empties every
 * rail, the selected rail, the hero id and the continue-watching list. Any other kind reads
 * pageIndex back and prefetches that many rail chunks again. Restore sizes its reload from the
 * pageIndex that release wrote, so release is expected to run first.
 */
package app.home;

import android.util.Log;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class BrowseStateAction implements Function0 {
    /**
     * Selects the branch in invoke: 0 releases, and every other value restores.
     */
    public final int kind;
    public final HomeViewModel viewModel;

    public BrowseStateAction(HomeViewModel homeViewModel, int i) {
        this.kind = i;
        this.viewModel = homeViewModel;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                HomeViewModel homeViewModel = this.viewModel;
                kotlinx.coroutines.flow.MutableStateFlow railsState = homeViewModel.railsState;
                // Counts the items before they are dropped; the total is used only in the log line
                // at the end.
                Iterator it = ((Iterable) railsState.getValue()).iterator();
                int size = 0;
                while (it.hasNext()) {
                    size += ((CategoryRail) it.next()).getItems().size();
                }
                Set set = homeViewModel.loadedRailIndexes;
                Integer num = (Integer) kotlin.collections.CollectionsKt.maxOrNull((Iterable<Integer>) set);
                // The page to restore is one past the highest loaded rail index, or 1 when no
                // index is recorded. For example, loaded {0, 2, 5} gives 6, which is then clamped
                // to the rail count.
                int iIntValue = (num != null ? num.intValue() + 1 : 1);
                int size2 = ((List) railsState.getValue()).size();
                if (iIntValue > size2) {
                    iIntValue = size2;
                }
                homeViewModel.pageIndex = iIntValue;
                // Cleared only after pageIndex is computed, because the maximum is taken from this
                // set.
                set.clear();
                Iterable iterable = (Iterable) railsState.getValue();
                ArrayList arrayList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10));
                Iterator it2 = iterable.iterator();
                while (it2.hasNext()) {
                    CategoryRail rail = (CategoryRail) it2.next();
                    // Each rail keeps its id, name, type and chunk1 URL and gets 0, 0, an empty
                    // list, false and true for the remaining fields. The list therefore still
                    // holds one entry per rail.
                    arrayList.add(rail.copy(rail.getCategoryId(), rail.getCategoryName(), rail.getType(), rail.getChunk1Url(), 0, 0, kotlin.collections.CollectionsKt.emptyList(), false, true));
                }
                railsState.setValue(arrayList);
                homeViewModel.selectedRailIdState.setValue(null);
                homeViewModel.heroContentId = null;
                kotlinx.coroutines.flow.MutableStateFlow continueState = homeViewModel.continueState;
                continueState.getClass();
                continueState.setValue(kotlin.collections.CollectionsKt.emptyList());
                StringBuilder sb = new StringBuilder("releaseHeavyBrowseState: cleared ");
                sb.append(size);
                com.drareza.player.PlayerLogKt.appendAndLogInfo(sb, " rail items", "HomeViewModel");
                return Unit.INSTANCE;
            default:
                HomeViewModel homeViewModel2 = this.viewModel;
                kotlinx.coroutines.flow.MutableStateFlow railsState2 = homeViewModel2.railsState;
                // With no rails there is nothing to size a reload against, so restore does nothing
                // and leaves pageIndex as it is.
                if (!((List) railsState2.getValue()).isEmpty()) {
                    int i = homeViewModel2.pageIndex;
                    if (i < 1) {
                        i = 1;
                    }
                    int size3 = ((List) railsState2.getValue()).size();
                    if (i > size3) {
                        // Clamps pageIndex into the range 1 to the rail count. For example, 0 with
                        // five rails reloads one rail, and 8 with five rails reloads five.
                        i = size3;
                    }
                    if (i > 0) {
                        Log.i("HomeViewModel", "restoreBrowseStateAfterPlayback: reloading " + i + " rails (Room/json_cache)");
                        // Emptied before the prefetches so that no index from before the release
                        // stays recorded.
                        homeViewModel2.loadedRailIndexes.clear();
                        for (int i2 = 0; i2 < i; i2++) {
                            homeViewModel2.prefetchRailChunk(i2);
                        }
                        // Reset to 0 after reloading, so a second restore without a new release
                        // clamps up to 1 and reloads only the first rail.
                        homeViewModel2.pageIndex = 0;
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
