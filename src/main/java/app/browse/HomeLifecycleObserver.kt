/*
 * Routes Android lifecycle events to one of several targets and picks the reaction by the integer
 * kind given at construction. Branches cast target to the type their kind expects, so a mismatched
 * pair throws ClassCastException when the cast runs. Kind 0 drives the browse view model: on
 * resume it reloads rails, fetches or refreshes home data and keeps one featured job alive, and on
 * pause it cancels that job. Other kinds toggle a foreground flag, release a resource on destroy,
 * refresh or reload other view models, or copy the target state onto a controller and its entries.
 */
package app.browse

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import app.adult.AdultViewModel
import app.fullscreen.Releasable
import app.livetv.LiveTvViewModel
import app.seriesdetail.SeriesDetailViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.state2.C_2
import app.state2.l_2

// One observer type shared by several owners; `kind` selects how `target` reacts to lifecycle events.
class HomeLifecycleObserver(
    val target: Any,
    val kind: Int,
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Any kind outside 0 to 5 falls to the last branch.
        when (kind) {
            0 -> {
                val viewModel = target as BrowseViewModel
                if (event == Lifecycle.Event.ON_RESUME) {
                    viewModel.loadRails()
                    // Rails still empty after loadRails() means nothing is shown yet, so a full
                    // fetch starts; otherwise refresh() updates what is there.
                    if (viewModel.mutableState.value.homeRails.isEmpty()) {
                        // Cancelling the earlier job first keeps two fetches from this path from
                        // writing mutableState out of order.
                        viewModel.refreshJob?.cancel()
                        viewModel.refreshJob = viewModel.viewModelScope
                            .launch {
                                viewModel.mutableState.update {
                                    // isLoading is true only when no rails are shown, and any
                                    // earlier error is cleared.
                                    it.copy(isLoading = it.homeRails.isEmpty(), errorMessage = null)
                                }
                                // Home rails and tags are fetched in parallel
                                val (home, tagsResult) = withContext(Dispatchers.IO) {
                                    val homeDeferred = async { viewModel.fetchHome() }
                                    val tagsDeferred = async { viewModel.fetchTags() }
                                    // Both results are awaited before either is applied, so the
                                    // updates below run together on viewModelScope's main
                                    // dispatcher after the slower fetch ends.
                                    homeDeferred.await() to tagsDeferred.await()
                                }
                                // fetchHome yields a Result of rails paired with a cursor; the
                                // cursor is stored only when the rails succeed.
                                val (homeResult, cursor) = home
                                homeResult.onSuccess { rails ->
                                    viewModel.homeCursor = cursor
                                    viewModel.mutableState.update {
                                        it.copy(isLoading = false, errorMessage = null, homeRails = rails)
                                    }
                                }
                                homeResult.onFailure { e ->
                                    Log.e(viewModel.logTag, "home failed", e)
                                    // When the exception has no message, the section title fills a
                                    // fallback text.
                                    viewModel.mutableState.update {
                                        it.copy(
                                            isLoading = false,
                                            errorMessage = e.message ?: "Failed to load ${viewModel.section.title}",
                                        )
                                    }
                                }
                                // A tags failure is only logged, so existing tags stay and
                                // errorMessage is never set from it.
                                tagsResult.onSuccess { tags ->
                                    viewModel.mutableState.update { it.copy(tags = tags) }
                                }
                                tagsResult.onFailure { e ->
                                    Log.w(viewModel.logTag, "tags failed", e)
                                }
                            }
                    } else {
                        viewModel.refresh()
                    }
                    val featured = viewModel.featuredJob
                    // A new featured load starts only when none is running, so repeated resumes do
                    // not stack jobs, while a finished job gets replaced.
                    if (featured == null || !featured.isActive) {
                        viewModel.featuredJob =
                            viewModel.viewModelScope.launch {
                                viewModel.loadFeatured()
                            }
                    }
                }
                if (event == Lifecycle.Event.ON_PAUSE) {
                    // Clearing the reference lets the next resume's null check start a fresh load.
                    viewModel.featuredJob?.cancel()
                    viewModel.featuredJob = null
                }
            }

            1 -> {
                val tracker = target as ForegroundTracker
                // isForeground is true between ON_START and ON_STOP; other events leave it
                // unchanged.
                if (event == Lifecycle.Event.ON_START) {
                    tracker.isForeground = true
                } else if (event == Lifecycle.Event.ON_STOP) {
                    tracker.isForeground = false
                }
            }

            2 -> {
                val releasable = target as Releasable
                // release() is called only for ON_DESTROY.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    releasable.release()
                }
            }

            3 -> {
                val viewModel = target as AdultViewModel
                if (event == Lifecycle.Event.ON_RESUME) {
                    viewModel.refresh()
                }
                // The refresh job is cancelled and dropped on pause, and the next resume starts it
                // again through refresh().
                if (event == Lifecycle.Event.ON_PAUSE) {
                    viewModel.refreshJob?.cancel()
                    viewModel.refreshJob = null
                }
            }

            4 -> {
                val viewModel = target as LiveTvViewModel
                if (event == Lifecycle.Event.ON_RESUME) {
                    viewModel.reloadIfEmptyAfterPlayback()
                }
            }

            5 -> {
                val controller = target as C_2
                // The target state is stored for every event, even when no entries are updated.
                controller.r = event.targetState
                // Back stack entries follow the host state only once a graph is set
                if (controller.c != null) {
                    for (entry in controller.g as Iterable<l_2>) {
                        // Each entry receives the same state before c() is called on it.
                        entry.i = event.targetState
                        entry.c()
                    }
                }
            }

            else -> {
                // The cast happens only on resume, so other events never touch target.
                if (event == Lifecycle.Event.ON_RESUME) {
                    val viewModel = target as SeriesDetailViewModel
                    // refreshState suspends, so it runs in a new coroutine instead of blocking the
                    // callback.
                    viewModel.viewModelScope.launch {
                        viewModel.refreshState()
                    }
                }
            }
        }
    }
}
