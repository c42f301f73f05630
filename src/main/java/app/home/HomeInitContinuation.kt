package app.home

import kotlinx.coroutines.delay
import app.catalog.StartupTracer
import favorites.loadFavoritesFromLocal

/** Runs the local loads after a short delay and records how long they take. */
internal suspend fun HomeViewModel.initLocalLoads() {
    // Waits 800 ms first; cancellation here skips the loads and starts no timing.
    delay(800)
    val localLoadsTiming = StartupTracer.startOperation("HomeViewModel.init.localLoads")
    try {
        favoritesManager.loadFavoritesFromLocal()
        watchedManager.loadWatched()
        channelWatchHistoryManager.startLoad()
        refreshCardProgress()
    } finally {
        // Ends the timing even if a load throws or is cancelled.
        StartupTracer.endTiming(localLoadsTiming, "HomeViewModel.init.localLoads")
    }
}
