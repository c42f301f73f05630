/*
 * Rebuilds the home screen's recently watched list for one refresh generation. It reads history
 * rows across profiles on the IO dispatcher, fills in missing episode metadata and syncs pending
 * deletions. It then merges the rows, maps each to a LastWatchedItem, sorts by recency, keeps 24
 * and runs EPG refresh and filter passes. The result is published only while generation still
 * equals refreshCounter. Errors are logged, and the tracer span closes on every path.
 */
package app.home

import android.util.Log
import app.catalog.StartupTracer
import app.home.SortComparator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun HomeViewModel.loadLastWatchedWithHydration(generation: Long) {
    val token = StartupTracer.startOperation("HomeViewModel.loadLastWatchedWithHydration")
    try {
        // While the clear-all cooldown is active, the list is emptied instead of being reloaded
        // from storage.
        if (watchProgressRepository.isClearAllCooldownActive()) {
            if (generation == refreshCounter) {
                watchHistoryItemsState.value = emptyList()
            }
            return
        }

        val (localRows, hydratedEpisodeRows, syncedRows) = withContext(Dispatchers.IO) {
            val localRows = watchProgressRepository.getAllRecentlyWatchedHistoryAcrossProfiles()
            val hydratedEpisodeRows =
                watchProgressRepository.hydrateMissingEpisodeMetadataAcrossProfiles(localRows)
            val syncedRows = watchProgressRepository.syncPendingDeletionsForTrakt()
            Triple(localRows, hydratedEpisodeRows, syncedRows)
        }

        // Synced rows come first, then hydrated rows and local rows deduped together; recency sorting
        // decides the final order.
        val merged = syncedRows
            .plus(hydratedEpisodeRows.plus(localRows).dedupeHistoryByTitle())
            .map {
                val subtitle = when {
                    // Episodes without a tmdbId get no subtitle, and "247" rows share the Live TV
                    // label.
                    it.contentType == "episode" && it.tmdbId != null -> "Continue watching"
                    it.contentType == "live" || it.contentType == "247" -> "Live TV"
                    else -> null
                }

                LastWatchedItem(
                    contentId = it.contentId,
                    contentType = it.contentType,
                    title = it.title?.takeIf(String::isNotBlank) ?: "Content",
                    subtitle = subtitle,
                    imageUrl = it.imageUrl,
                    progress = it.progress,
                    tmdbId = it.tmdbId,
                    seriesId = it.seriesId,
                    seasonNumber = it.seasonNumber,
                    episodeNumber = it.episodeNumber,
                    position = it.position,
                    timestamp = it.timestamp
                )
            }
            .sortedWith(SortComparator.MOST_RECENT)
            .take(24)
            .refreshLastWatchedEpg()
            .filterLiveFavorites()
            .filterSuppressedRailItems()
            .filterHiddenLiveItems()
        // A stale generation drops its result, so an older load cannot overwrite a newer one.
        if (generation == refreshCounter) {
            watchHistoryItemsState.value = merged
            // The EPG refresh is rescheduled only when this load's list is actually published.
            rescheduleEpgRefresh()
        }
    } catch (e: Exception) {
        Log.e("HomeViewModel", "loadLastWatchedWithHydration error", e)
    } finally {
        StartupTracer.endTiming(token, "HomeViewModel.loadLastWatchedWithHydration")
    }
}
