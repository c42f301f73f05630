/*
 * Builds the home screen's recent-watch rail from locally stored history and publishes it to
 * watchHistoryItemsState. The repository reads run on Dispatchers.IO through
 * loadLastWatchedWithHydration. Episode entries are then deduped by title, and all three lists are
 * mapped to LastWatchedItem, sorted newest first and cut to 24. Each write compares the caller's
 * generation with refreshCounter, so a refresh that has been superseded leaves the state alone.
 */
package app.home

import android.util.Log
import app.catalog.StartupTracer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeViewModel.loadLastWatchedFromCache(generation: Long) {
    val historyToken = StartupTracer.startOperation("HomeViewModel.loadLastWatchedFromCache")
    try {
        // While the clear-all cooldown is active, don't show any watch history
        if (watchProgressRepository.isClearAllCooldownActive()) {
            // Only the current refresh may clear the rail; a stale generation just returns.
            if (generation == refreshCounter) {
                watchHistoryItemsState.value = emptyList()
            }
            return
        }
        
        val (recentVodHistory, recentEpisodeHistory, hydratedLiveHistory) =
            withContext(Dispatchers.IO) {
                loadLastWatchedWithHydration()
            }
        
        val dedupedEpisodeHistory = dedupeHistoryByTitle(recentEpisodeHistory)
        val mapToken = StartupTracer.startOperation("HomeViewModel.loadLastWatchedFromCache.mapState")
        // The merge order does not matter, because the timestamp sort decides the order. With at
        // most 12 entries per source, up to 36 items come in and the newest 24 are kept.
        val combinedHistory = (hydratedLiveHistory + (dedupedEpisodeHistory + recentVodHistory))
            .let { merged -> merged.map { item ->
                LastWatchedItem(
                id = item.contentId,
                contentType = item.contentType,
                title = item.title?.takeIf { it.isNotBlank() } ?: "Content",
                subtitle = when {
                    item.contentType == "episode" && item.tmdbId != null -> "Continue watching"
                    item.contentType == "live" || item.contentType == "247" -> "Live TV"
                    else -> null
                },
                imageUrl = item.imageUrl,
                progress = item.progress,
                tmdbId = item.tmdbId,
                seriesId = item.seriesId,
                seasonNumber = item.seasonNumber,
                episodeNumber = item.episodeNumber,
                positionMs = item.position,
                lastWatchedAt = item.timestamp
            ) } }
            .sortedByDescending { it.lastWatchedAt }
            .take(24)
        if (generation == refreshCounter) {
            val filteredHistory = filterLiveFavorites(combinedHistory)
            val resolvedHistory = filterHiddenLiveItems(filterSuppressedRailItems(filteredHistory)).resolveLiveStreams()
            watchHistoryItemsState.value = resolvedHistory
            // EPG names are fetched only when auto refresh is on and at least one live or 247 row
            // has a non-blank epgNnUrl.
            if (autoRefreshEnabled.value && resolvedHistory.any { (it.contentType == "live" || it.contentType == "247") && !it.epgNnUrl.isNullOrBlank() }) {
                val hydratedHistory = hydrateLiveEpgNames(resolvedHistory)
                // Checks again after hydration, so that a newer refresh, or auto refresh being
                // turned off meanwhile, keeps the plain list.
                if (generation == refreshCounter && autoRefreshEnabled.value) {
                    watchHistoryItemsState.value = hydratedHistory
                    rescheduleEpgRefresh()
                }
            }
        }
        // An exception skips this timing, but the outer timing still ends in finally.
        StartupTracer.endTiming(mapToken, "HomeViewModel.loadLastWatchedFromCache.mapState")
    } catch (e: Exception) {
        // Errors are logged and swallowed, so watchHistoryItemsState keeps whatever it last held.
        Log.e("HomeViewModel", "loadLastWatchedFromCache error", e)
    } finally {
        StartupTracer.endTiming(historyToken, "HomeViewModel.loadLastWatchedFromCache")
    }
}
