/*
 * Runs one of two browse-state actions on a Streams247ViewModel when d() is called, chosen by
 * kind. Kind 0 counts and drops the per-category channel lists, clears both category id sets,
 * rebuilds every rail through Rail247.copy and records in pendingLoads how many categories had
 * been loaded. Any other kind reads pendingLoads back, launches SeriesFocusEffect in the view
 * model's scope with that count and resets the field to 0. The restore path therefore sees a real
 * count only after kind 0 has run.
 */
package app.streams;

import Y4.C_2;
import android.util.Log;
import androidx.lifecycle.Q_2;
import ads.flow.m0_2;
import com.drareza.data.api.DrawHelpers;
import s3.r_2;
import t3.p_2;
import t3.w_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BrowseStateTask implements H3.a_2 {
    /**
     * 0 selects the release path; every other value selects the restore path.
     */
    public final int kind;
    public final Streams247ViewModel viewModel;

    public BrowseStateTask(Streams247ViewModel streams247ViewModel, int packedSize) {
        this.kind = packedSize;
        this.viewModel = streams247ViewModel;
    }

    @Override
    public final Object d() {
        switch (this.kind) {
            case 0:
                Streams247ViewModel streams247ViewModel = this.viewModel;
                m0_2 mutableStateFlow = streams247ViewModel.channelsByCategory;
                int i = 0;
                Iterator it = ((Map) mutableStateFlow.getValue()).values().iterator();
                // The channel total only feeds the log line below; nothing else reads it.
                while (it.hasNext()) {
                    i += ((List) it.next()).size();
                }
                Set set = streams247ViewModel.loadedCategoryIds;
                // Read before the clear on the following lines, which would otherwise leave it at
                // 0. At least 1 is stored, so 5 loaded categories give 5 and none gives 1.
                int size = set.size();
                if (size < 1) {
                    size = 1;
                }
                streams247ViewModel.pendingLoads = size;
                set.clear();
                streams247ViewModel.loadingCategoryIds.clear();
                mutableStateFlow.k(null, w_2.f);
                m0_2 mutableStateFlow2 = streams247ViewModel.rails;
                Iterable iterable = (Iterable) mutableStateFlow2.getValue();
                ArrayList arrayList = new ArrayList(p_2.Z(iterable));
                Iterator it2 = iterable.iterator();
                while (it2.hasNext()) {
                    arrayList.add(Rail247.copy((Rail247) it2.next(), null, 0, 0, 7));
                }
                mutableStateFlow2.k(null, arrayList);
                DrawHelpers.appendAndLogInfo(new StringBuilder("releaseHeavyBrowseState: cleared ").append(i), " channels", "Streams247ViewModel");
                return r_2.a;
            default:
                Streams247ViewModel streams247ViewModel2 = this.viewModel;
                m0_2 mutableStateFlow3 = streams247ViewModel2.rails;
                // With no rails, or before categoryMapReady is set, nothing happens and
                // pendingLoads keeps its value for a later call.
                if (!((List) mutableStateFlow3.getValue()).isEmpty() && streams247ViewModel2.categoryMapReady) {
                    int i2 = streams247ViewModel2.pendingLoads;
                    // Clamped to the range 1 to the rail count: pendingLoads 0 becomes 1, and 5
                    // with 3 rails becomes 3.
                    if (i2 < 1) {
                        i2 = 1;
                    }
                    int size2 = ((List) mutableStateFlow3.getValue()).size();
                    if (i2 > size2) {
                        i2 = size2;
                    }
                    Log.i("Streams247ViewModel", "restoreBrowseStateAfterPlayback: reloading up to " + i2 + " 24/7 rails (Room/json_cache)");
                    C_2.u(Q_2.j(streams247ViewModel2), null, 0, new SeriesFocusEffect(i2, streams247ViewModel2, null), 3);
                    streams247ViewModel2.pendingLoads = 0;
                }
                return r_2.a;
        }
    }
}
