package app.home

import kotlinx.coroutines.delay
import app.catalog.StartupTracer

/** Runs the local loads after a short delay and records how long they take. */
internal suspend fun HomeViewModel.initLocalLoads() {
    // Waits 800 ms first; cancellation here skips the loads and starts no timing.
    delay(800)
    val localLoadsTiming = StartupTracer.startOperation("HomeViewModel.init.localLoads")
    try {
        favoritesManager.loadFavorites()
        watchedManager.loadWatched()
        channelWatchHistoryManager.loadHistory()
        refreshCardProgress()
    } finally {
        // Ends the timing even if a load throws or is cancelled.
        StartupTracer.endTiming(localLoadsTiming, "HomeViewModel.init.localLoads")
    }
}
