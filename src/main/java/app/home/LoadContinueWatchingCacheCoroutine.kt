/*
 * Builds the continue-watching rails from locally stored history inside a traced startup span. The
 * repository returns a pair of lists, and only the second is deduplicated by title. Both are then
 * mapped to items, sorted newest first, capped at 12 and filtered. Movies and episodes go to
 * separate state holders, and the generic continue rail is emptied.
 */
package app.home

import android.util.Log
import app.catalog.StartupTracer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads continue watching from local cache, deduplicates, maps, filters, and populates state.
 */
internal suspend fun HomeViewModel.loadContinueWatchingCacheCoroutine() {
    val _otel = app.catalog.StartupTracer.startOperation("HomeViewModel.loadContinueWatchingFromCache")
    try {
        val entries = withContext(Dispatchers.IO) { loadContinueWatchingFromRepository() }
        // The first element is appended after the title dedupe, so its entries never go through
        // it.
        val (additional, deduplicated) = entries
        val deduped = dedupeHistoryByTitle(deduplicated)

        val _otelMap = app.catalog.StartupTracer.startOperation("HomeViewModel.loadContinueWatchingFromCache.mapState")
        // The cap of 12 applies before filtering, so fewer items may reach the rails. A blank
        // title becomes "Content" and a null type becomes "movie".
        val continueItems = (deduped + additional).map { entry ->
            ContinueWatchingItem(
                id = entry.contentId,
                name = entry.title?.takeIf { it.isNotBlank() } ?: "Content",
                imageUrl = entry.imageUrl?.takeIf { it.isNotBlank() },
                progress = entry.progress,
                type = entry.contentType ?: "movie",
                seriesId = entry.seriesId,
                lastWatchedAt = entry.timestamp,
                position = entry.position,
                tmdbId = entry.tmdbId,
                seasonNumber = entry.seasonNumber,
                episodeNumber = entry.episodeNumber
            )
        }
            .sortedByDescending { it.lastWatchedAt }
            .take(12)

        // Filter the items before distributing them to rail state.
        val filteredContinueItems = filterHiddenItems(filterCwItems(continueItems))

        // Distribute items by type into appropriate rails (must populate BOTH)
        // Movies → favorites, episodes → history
        favoritesState.value = filteredContinueItems.filter { it.type == "vod" || it.type == "movie" }
        // Episodes get a second title dedupe, but movies do not. Items of any type other than vod,
        // movie or episode reach neither rail.
        watchHistoryState.value = dedupeFavoritesByTitle(filteredContinueItems.filter { it.type == "episode" })

        // Clear the generic continue rail
        continueState.value = emptyList()

        refreshCardProgress()
        StartupTracer.endOperation(_otelMap, "HomeViewModel.loadContinueWatchingFromCache.mapState")
    } catch (e: Exception) {
        // Errors are logged and not rethrown, and any state assigned before the failure stays as
        // it is.
        Log.e("HomeViewModel", "Error loading continue watching from cache", e)
    } finally {
        StartupTracer.endOperation(_otel, "HomeViewModel.loadContinueWatchingFromCache")
    }
}
