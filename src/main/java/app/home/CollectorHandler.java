/*
 * Collects four different flows into one HomeViewModel, and kind chooses the reaction to each
 * emitted value. Kind 0 reacts to Unit signals by invalidating watch state and refreshing card
 * progress. Kind 1 and the default reload personal rails inside a StartupTracer timing. Kind 2
 * inspects a set of invalidated catalog families. Every branch returns Unit, except that kind 0
 * passes the suspension marker through when refreshCardProgress suspends.
 */
package app.home;

import android.util.Log;
import app.catalog.StartupTracer;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.FlowCollector;
import ralravik.CatalogFamily;

public final class CollectorHandler implements FlowCollector {
    /**
     * 0 handles Unit signals, 1 and the default handle Boolean values, and 2 handles sets of
     * CatalogFamily.
     */
    public final int kind;
    public final HomeViewModel this$0;

    public CollectorHandler(HomeViewModel homeViewModel, int i) {
        this.kind = i;
        this.this$0 = homeViewModel;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        Unit unfold = Unit.INSTANCE;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        HomeViewModel homeViewModel = this.this$0;
        switch (this.kind) {
            case 0:
                Unit emitted = (Unit) obj;
                homeViewModel.watchedManager.invalidate();
                Object objRefreshCardProgress = homeViewModel.refreshCardProgress(continuation);
                // Returning the marker unchanged tells the flow that this emit is still running;
                // any other result from the refresh is replaced by Unit.
                return objRefreshCardProgress == coroutineSingletons ? objRefreshCardProgress : unfold;
            case 1:
                ((Boolean) obj).getClass();
                StartupTracer.INSTANCE.getClass();
                // The start token must go back to endTiming under the same label, and the finally
                // block does this even when a reload throws.
                long jStartOperation = StartupTracer.startOperation("HomeViewModel.collect.b2cReady");
                try {
                    // With auto refresh on, favorites and recommendations reload; with it off,
                    // only continue-watching and history reload. The emitted Boolean itself is not
                    // consulted.
                    if (((Boolean) homeViewModel.autoRefreshEnabled.getValue()).booleanValue()) {
                        homeViewModel.reloadFavorites();
                        homeViewModel.reloadRecommendations();
                    } else {
                        homeViewModel.reloadContinueWatching();
                        homeViewModel.reloadWatchHistory();
                    }
                    return unfold;
                } finally {
                    StartupTracer.INSTANCE.getClass();
                    StartupTracer.endTiming(jStartOperation, "HomeViewModel.collect.b2cReady");
                }
            case 2:
                Set set = (Set) obj;
                Iterable iterable = (Iterable) set;
                // An empty set matches no family in either scan, so the method simply returns
                // Unit.
                if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
                    Iterator it = iterable.iterator();
                    while (it.hasNext()) {
                        CatalogFamily family = (CatalogFamily) it.next();
                        // One ROOT_INDEX or VOD_RAILS member is enough. The break ends the scan,
                        // so at most one refresh is launched per emitted set.
                        if (family == CatalogFamily.ROOT_INDEX || family == CatalogFamily.VOD_RAILS) {
                            Log.i("HomeViewModel", "catalog invalidation received families=" + set + " \u2014 quiet soft-refresh");
                            kotlinx.coroutines.Job job = homeViewModel.railJob;
                            if (job != null) {
                                // Cancelling the previous rail job before launching keeps only the
                                // newest HomeRefreshJob running, so repeated invalidations do not
                                // stack refreshes.
                                job.cancel((java.util.concurrent.CancellationException) null);
                            }
                            homeViewModel.railJob = kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(homeViewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, c) -> new HomeRefreshJob(homeViewModel).run(c));
                            break;
                        }
                    }
                }
                // The live scan runs even when a VOD refresh was just launched, so a set holding
                // both kinds of family triggers both reactions.
                if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
                    Iterator it2 = iterable.iterator();
                    while (it2.hasNext()) {
                        CatalogFamily family2 = (CatalogFamily) it2.next();
                        if (family2 == CatalogFamily.LIVE_MASTER || family2 == CatalogFamily.LIVE_SECTION || family2 == CatalogFamily.FAST247_MASTER || family2 == CatalogFamily.FAST247_SECTION) {
                            // Live invalidations do nothing while auto refresh is off, but the
                            // method still returns at the first live family.
                            if (((Boolean) homeViewModel.autoRefreshEnabled.getValue()).booleanValue()) {
                                Log.i("HomeViewModel", "live catalog invalidation \u2014 refreshing My TV personal rails");
                                homeViewModel.reloadWatchHistory();
                                // Favorites reload from local storage in a separate coroutine, so
                                // this emit does not wait for that load.
                                kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(homeViewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, c) -> favorites.LoadFavoritesFromLocalCoroutineKt.loadFavoritesFromLocal(homeViewModel.favoritesManager, c));
                            }
                            return unfold;
                        }
                    }
                }
                break;
            default:
                ((Boolean) obj).getClass();
                StartupTracer.INSTANCE.getClass();
                // Uses the same timing pattern as kind 1 under its own label; the break leaves the
                // switch, so the shared return gives Unit after endTiming runs.
                long jStartOperation2 = StartupTracer.startOperation("HomeViewModel.init.continueWatchingLocal");
                try {
                    homeViewModel.reloadContinueWatching();
                    homeViewModel.reloadWatchHistory();
                    break;
                } finally {
                    StartupTracer.INSTANCE.getClass();
                    StartupTracer.endTiming(jStartOperation2, "HomeViewModel.init.continueWatchingLocal");
                }
        }
        return unfold;
    }
}
