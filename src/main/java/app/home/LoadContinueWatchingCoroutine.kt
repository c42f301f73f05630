/*
 * Reads up to ten recent "vod" and ten recent "episode" history entries as a pair, timed by
 * StartupTracer; finally ends the timing even when a read throws.
 */
package app.home

import app.catalog.StartupTracer

suspend fun loadContinueWatchingFromCache(viewModel: HomeViewModel): Pair<*, *> {
    val op = StartupTracer.startOperation("HomeViewModel.loadContinueWatchingFromCache.localDb")
    return try {
        viewModel.watchProgressRepository.getRecentWatchHistory("vod", 10) to viewModel.watchProgressRepository.getRecentWatchHistory("episode", 10)
    } finally {
        StartupTracer.endTiming(op, "HomeViewModel.loadContinueWatchingFromCache.localDb")
    }
}
