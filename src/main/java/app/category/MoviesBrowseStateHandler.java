/*
 * Zero-argument action bound to a MoviesViewModel that either releases or restores the browse
 * rails, chosen by kind. Kind 0 records in pendingCount how many rails to reload later and
 * rebuilds every rail through CategoryRail.copy. Any other kind reads pendingCount back and
 * re-requests that many leading rails. Running kind 0 first is what gives the restore its count.
 */
package app.category;

import android.util.Log;

import H3.a_2;

import ads.flow.m0_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class MoviesBrowseStateHandler implements a_2 {
    public final int kind;
    public final MoviesViewModel viewModel;

    public MoviesBrowseStateHandler(MoviesViewModel moviesViewModel, int i) {
        this.kind = i;
        this.viewModel = moviesViewModel;
    }

    @Override
    public final Object d() {
        int i;
        switch (this.kind) {
            case 0:
                MoviesViewModel moviesViewModel = this.viewModel;
                m0_2 mutableStateFlow = moviesViewModel.railsState;
                // The item total across all rails is used only for the log line and does not
                // affect state.
                Iterator it = ((Iterable) mutableStateFlow.getValue()).iterator();
                int itemCount = 0;
                while (it.hasNext()) {
                    itemCount += ((CategoryRail) it.next()).items.size();
                }
                Set set = moviesViewModel.requestedRails;
                Integer num = (Integer) t3.o_2.z0(set);
                // pendingCount is the Integer from t3.o_2.z0 over requestedRails plus one, or 2
                // when that is null, capped at the rail count. For example, 4 with six rails gives
                // 5, but 4 with three rails gives 3. It must be computed before requestedRails is
                // cleared below.
                int nextIdx = num != null ? num.intValue() + 1 : 2;
                int railCount = ((List) mutableStateFlow.getValue()).size();
                if (nextIdx > railCount) {
                    nextIdx = railCount;
                }
                moviesViewModel.pendingCount = nextIdx;
                set.clear();
                Iterable<CategoryRail> rails = (Iterable) mutableStateFlow.getValue();
                ArrayList arrayList = new ArrayList(t3.p_2.Z(rails));
                for (CategoryRail categoryRail : rails) {
                    arrayList.add(CategoryRail.copy(categoryRail, null, null, null, 0, 0, t3.v_2.f, false, true, 15));
                }
                // The rebuilt copies go to railsState.k as a new list; the old list object is not
                // modified.
                mutableStateFlow.k(null, arrayList);
                moviesViewModel.featuredMovieState.j(null);
                moviesViewModel.cachedKey = null;
                Log.i("MoviesViewModel", "releaseHeavyBrowseState: cleared " + itemCount + " rail items");
                break;
            default:
                MoviesViewModel moviesViewModel2 = this.viewModel;
                m0_2 mutableStateFlow2 = moviesViewModel2.railsState;
                List railList = (List) mutableStateFlow2.getValue();
                // An empty rail list skips the restore entirely, leaving pendingCount and
                // requestedRails as they were.
                if (!railList.isEmpty()) {
                    int toReload = moviesViewModel2.pendingCount;
                    // The reload count is pendingCount clamped to at least 2 and at most the rail
                    // count. So pendingCount 0 with five rails reloads 2, 7 with five rails
                    // reloads 5, and any value with one rail reloads 1.
                    if (toReload < 2) {
                        toReload = 2;
                    }
                    List list = (List) mutableStateFlow2.getValue();
                    int railCount2 = list.size();
                    if (toReload > railCount2) {
                        toReload = railCount2;
                    }
                    if (toReload > 0) {
                        Log.i("MoviesViewModel", "restoreBrowseStateAfterPlayback: reloading " + toReload + " rails (Room/json_cache)");
                        // requestedRails is emptied first so that each of rails 0..toReload-1 is
                        // requested anew. pendingCount is then reset to 0.
                        moviesViewModel2.requestedRails.clear();
                        for (i = 0; i < toReload; i++) {
                            MoviesViewModel.requestRail(moviesViewModel2, i);
                        }
                        moviesViewModel2.pendingCount = 0;
                    }
                    break;
                }
                break;
        }
        return s3.r_2.a;
    }
}
