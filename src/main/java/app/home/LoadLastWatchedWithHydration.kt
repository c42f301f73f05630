/*
 * Reads the newest vod, episode and live history entries, at most 12 of each, and returns them as
 * a Triple. The StartupTracer timing ends in finally, so it is closed even when a read throws.
 */
package app.home

import app.catalog.StartupTracer
import com.drareza.data.repository.WatchHistoryEntry
import com.drareza.data.repository.WatchProgressRepository

suspend fun HomeViewModel.loadLastWatchedWithHydration(): Triple<
    List<WatchHistoryEntry>,
    List<WatchHistoryEntry>,
    List<WatchHistoryEntry>> {
    val localDbToken = StartupTracer.startOperation("HomeViewModel.loadLastWatchedWithHydration.localDb")
    try {
        val vod = watchProgressRepository.getRecentWatchHistory("vod", 12)
        val episode = watchProgressRepository.getRecentWatchHistory("episode", 12)
        val live = watchProgressRepository.getRecentLiveWatchHistory(12)
        // The order vod, episode, live must match the destructuring in loadLastWatchedFromCache.
        return Triple(vod, episode, live)
    } finally {
        StartupTracer.endTiming(localDbToken, "HomeViewModel.loadLastWatchedWithHydration.localDb")
    }
}
