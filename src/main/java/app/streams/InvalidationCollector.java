/*
 * Reacts to values emitted into a Streams247ViewModel, with kind choosing the handler. Kind 0
 * takes a Set of ContinueWatchingItem values and logs their names as one JSON line. It then starts
 * a new ReloadRailsContinuation job in pendingRequest if FAST247_MASTER is present. Otherwise, if
 * FAST247_SECTION is present and categoryMapReady is set, it clears loaded channel state and
 * launches SeriesRailUpdater. Any other kind ignores the value and calls reloadRails, and every
 * throwable, including checked ones from JSONObject.put, leaves emit through sneakyThrow.
 */
package app.streams;

import Y4.C_2;
import Y4.o0_2;
import android.util.Log;
import androidx.lifecycle.Q_2;
import ads.flow.m0_2;
import ralravik.ContinueWatchingItem;
import s3.i_2;
import s3.r_2;
import t3.A_2;
import t3.o_2;
import t3.p_2;
import t3.w_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class InvalidationCollector implements b5.g_2 {
    /**
     * 0 handles invalidation sets; any other value treats the emitted object as a Number.
     */
    public final int kind;
    public final Streams247ViewModel viewModel;

    public InvalidationCollector(Streams247ViewModel streams247ViewModel, int packedSize) {
        this.kind = packedSize;
        this.viewModel = streams247ViewModel;
    }

    @Override
    public final Object emit(Object obj, x3.c_2 continuation) {
        try {
            switch (this.kind) {
                case 0:
                    Set set = (Set) obj;
                    Streams247ViewModel streams247ViewModel = this.viewModel;
                    streams247ViewModel.getClass();
                    Iterable iterable = (Iterable) set;
                    ArrayList arrayList = new ArrayList(p_2.Z(iterable));
                    Iterator it = iterable.iterator();
                    while (it.hasNext()) {
                        arrayList.add(((ContinueWatchingItem) it.next()).name());
                    }
                    // The names, in the set's iteration order, become the families entry of the
                    // logged data object.
                    String families = o_2.v0(arrayList, ",", null, null, null, 62);
                    Map data = A_2.P(new i_2("families", families));
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("sessionId", "8479b6");
                    jSONObject.put("hypothesisId", "D");
                    jSONObject.put("location", "Streams247VM.onCatalogInvalidation");
                    jSONObject.put("message", "invalidation");
                    // The JSON line only goes to the log; none of its fields are read back here.
                    jSONObject.put("timestamp", System.currentTimeMillis());
                    jSONObject.put("data", new JSONObject(data));
                    Log.i("DBG_8479b6", jSONObject.toString());
                    // Skipped for an empty collection. The whole set is scanned for FAST247_MASTER
                    // before any section check, so a set holding both values triggers only the
                    // full reload.
                    if (!((iterable instanceof Collection) && ((Collection) iterable).isEmpty())) {
                        Iterator it2 = iterable.iterator();
                        while (it2.hasNext()) {
                            if (((ContinueWatchingItem) it2.next()) == ContinueWatchingItem.FAST247_MASTER) {
                                // Any older request gets c(null) before the field is overwritten,
                                // so pendingRequest ends up referring to the launch made here.
                                o0_2 job = streams247ViewModel.pendingRequest;
                                if (job != null) {
                                    job.c(null);
                                }
                                streams247ViewModel.pendingRequest = C_2.u(Q_2.j(streams247ViewModel), null, 0, new ReloadRailsContinuation(true, streams247ViewModel, null), 3);
                                return r_2.a;
                            }
                        }
                    }
                    // An empty set stops here without touching any view model state.
                    if ((iterable instanceof Collection) && ((Collection) iterable).isEmpty()) {
                        return r_2.a;
                    }
                    Iterator it3 = iterable.iterator();
                    while (it3.hasNext()) {
                        if (((ContinueWatchingItem) it3.next()) == ContinueWatchingItem.FAST247_SECTION) {
                            // When the category map is not ready, a section invalidation is
                            // dropped rather than deferred: the method still returns.
                            if (streams247ViewModel.categoryMapReady) {
                                streams247ViewModel.loadingCategoryIds.clear();
                                streams247ViewModel.loadedCategoryIds.clear();
                                w_2 emptyMap = w_2.f;
                                m0_2 mutableStateFlow = streams247ViewModel.channelsByCategory;
                                mutableStateFlow.getClass();
                                mutableStateFlow.k(null, emptyMap);
                                m0_2 mutableStateFlow2 = streams247ViewModel.rails;
                                Iterable iterable2 = (Iterable) mutableStateFlow2.getValue();
                                ArrayList arrayList2 = new ArrayList(p_2.Z(iterable2));
                                Iterator it4 = iterable2.iterator();
                                while (it4.hasNext()) {
                                    arrayList2.add(Rail247.copy((Rail247) it4.next(), null, 0, 0, 7));
                                }
                                mutableStateFlow2.k(null, arrayList2);
                                // The start index is activeRailLoads + 1, capped at the last rail
                                // index. With 4 active loads and 3 rails this gives 2, and with no
                                // rails and non-negative activeRailLoads it gives -1.
                                int i = streams247ViewModel.activeRailLoads + 1;
                                int size = ((List) mutableStateFlow2.getValue()).size() - 1;
                                if (i > size) {
                                    i = size;
                                }
                                C_2.u(Q_2.j(streams247ViewModel), null, 0, new SeriesRailUpdater(i, streams247ViewModel, null), 3);
                            }
                            return r_2.a;
                        }
                    }
                    return r_2.a;
                default:
                    ((Number) obj).intValue();
                    this.viewModel.reloadRails();
                    return r_2.a;
            }
        } catch (Throwable th) {
            // sneakyThrow never returns normally; the throw keyword here only lets emit end
            // without a return value.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions (such as JSONException) unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
