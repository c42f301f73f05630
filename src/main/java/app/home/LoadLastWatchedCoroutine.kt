/*
 * Reads up to 12 recent entries each from the vod, episode and live watch history. It returns them
 * as a Triple and times the reads with StartupTracer.
 */
package app.home

import app.catalog.StartupTracer

suspend fun loadLastWatchedFromCache(viewModel: HomeViewModel) = run {
    val s = StartupTracer.startOperation("HomeViewModel.loadLastWatchedFromCache.localDb")
    try {
        val vodItems = viewModel.watchProgressRepository.getRecentWatchHistory("vod", limit = 12)
        val seriesItems = viewModel.watchProgressRepository.getRecentWatchHistory("episode", limit = 12)
        val liveItems = viewModel.watchProgressRepository.getRecentLiveWatchHistory(limit = 12)
        Triple(vodItems, seriesItems, liveItems)
    } finally {
        StartupTracer.endTiming(s, "HomeViewModel.loadLastWatchedFromCache.localDb")
    }
}
